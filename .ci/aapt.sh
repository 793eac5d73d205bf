#!/bin/bash
# Unpacks the AARs copied to target/aar, puts their classes into target/classes (the test-only
# ones' into target/test-classes) and makes R
# (the app's and each library's) from src/main/res and the AARs' res with Debian's aapt.
set -e
FRAMEWORK_RES="${1:-/usr/share/android-framework-res/framework-res.apk}"
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
RES_ARGS=()
PKGS=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ "$pkg" != "androidx.lifecycle.runtime" ] && PKGS+=("$pkg")
  fi
done
# AARs only the tests need (androidx.test's, which Robolectric loads): classes alone.
mkdir -p $T/test-classes
for aar in $T/aar-test/*.aar; do
  name=$(basename "$aar" .aar)
  [ -e "$T/aar/$name.aar" ] && continue
  dir=$T/aar-x/test-$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/test-classes -x 'META-INF/*'
  fi
done
mkdir -p src/main/assets
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" -A src/main/assets -I "$FRAMEWORK_RES" \
  -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
