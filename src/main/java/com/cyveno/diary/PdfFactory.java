/*
 * Turns diary text and image attachments into PDF files through a libharu page API and saves them
 * in a "share" folder under the app's internal files directory. The list form of createPDF calls
 * create once per record, while the single form draws directly; both pass through drawPageContent,
 * which flows body text across as many A4 pages as it needs, and drawImage, which places scaled
 * bitmaps two to a page. Each page gets its header from setPageHeader, and text pages also get a
 * footer from setPageFooter. The class holds no state, so every call builds, saves and closes its
 * own PdfDocument.
 */
package com.cyveno.diary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

import org.libharu.PdfDocument;
import org.libharu.PdfPage;

public class PdfFactory {
    /**
     * Folder name exposed to other classes; the output path actually comes from getOutputDir.
     */
    public static final String PDF_OUTPUT_FOLDER = "Diary-pdf";


    /**
     * Writes all records into one document and returns whether the save succeeded. sb reports back
     * either an error text or the output path; the path is appended whether or not the save
     * worked, so callers must check the return value.
     */
    public boolean createPDF(Context ctx, String title, ArrayList<DiaryRecord>pages, StringBuffer sb) {

        if(pages == null || pages.size() == 0) {
            sb.append("Error: Empty pages!");
            return false;
        }

        String fileName = null;
        boolean status = false;
        try {

            PdfDocument doc = PdfDocument.createPdf();
            File attachmentsPath = new File(ctx.getFilesDir(), "attachments");
            if (doc != null) {
                doc.setCompressionMode(15);

                int size = pages.size();
                for(int i =0; i < size;i++) {
                    DiaryRecord record = pages.get(i);

                    // Date label for the record's pages, built from its day, month name and year
                    // joined by hyphens.
                    String date = record.mDate+"-"+DiaryActivity.getMonth(record.mMonth)+"-"+record.mYear;

                    // Records have no right-hand header text here, so the empty string fills that
                    // slot.
                    create(doc, date, record.mContent, getFiles(attachmentsPath,record), "");

                }

                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                String dateStr = getMonth(calendar.get(Calendar.MONTH)) + "-" + calendar.get(Calendar.DATE) + "-" + calendar.get(Calendar.YEAR);
                // The millisecond suffix keeps two exports made on the same day from overwriting
                // each other.
                fileName = getOutputDir(ctx) + "/diary_full_" + dateStr + "_" + System.currentTimeMillis() + ".pdf";

                status = false;
                //Saving to storage
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    // The file is written only when external storage reports mounted; otherwise
                    // status stays false even though the target folder is internal.
                    status = doc.saveToFile(fileName);
                }
                doc.close();
                sb.append(fileName);

                return status;
            }
        }catch(Exception e) {
            e.printStackTrace();
            // Any failure while building or saving ends here, so sb receives an error text instead
            // of a path.
            sb.append("Error: Could not convert to PDF!");
        }

        return false;

    }

    /**
     * Adds one record's pages to a shared document: text pages first, then attachment pages.
     * Errors are caught here so that a bad record leaves the pages already added and the later
     * records still get drawn.
     */
    private void create(PdfDocument doc, String title, String body, ArrayList<String> images, String rightText) {
        try {
            if (doc != null) {
                doc.setCompressionMode(15);

                if(TextUtils.isEmpty(title)) {
                    // A single space stands in for an empty title so drawPageTitle always has a
                    // character to measure.
                    title = " ";
                }

                if(!TextUtils.isEmpty(body)) {
                    drawPageContent(doc, title, body, "Created using Diary by ", rightText, "Created using Diary by ", rightText);
                }
                if(images != null  && images.size() > 0) {
                    drawImage(doc, images, "Created using Diary by ", rightText, "Created using Diary by ", rightText);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands the record's attachment string into absolute paths under the given folder. For
     * example "a.jpg|b.png" yields two paths, and a drawing file, if present, is added last.
     */
    ArrayList<String> getFiles(File path, DiaryRecord record) {
        ArrayList<String> fileList = new ArrayList<>();

        if(!TextUtils.isEmpty(record.mAttachment)) {
            StringTokenizer attachments = new StringTokenizer(record.mAttachment, "|");
            do {

                try {
                    // On a non-empty string of separators only, the first nextToken throws; the
                    // catch keeps the list empty instead of failing.
                    String file = attachments.nextToken();
                    fileList.add(path.getAbsolutePath() + "/" + file);
                } catch (Exception e) {
                    // skip a token that cannot be read
                }
            }
            while (attachments.hasMoreTokens());
        }

        //Add drawing
        if(!TextUtils.isEmpty(record.mDrawingFile)) {
            fileList.add(path.getAbsolutePath() + "/" + record.mDrawingFile);
        }

        return fileList;
    }


    /**
     * Builds a document from a single body and image list, stamped with today's date in the header
     * and footer. It returns the saved path, or null when nothing was saved.
     */
    public String createPDF(Context ctx, String title, String body, ArrayList<String> images) {
        String fileName = null;
        boolean status = false;

        if(TextUtils.isEmpty(body) && TextUtils.isEmpty(body) && images.size() == 0) {
            return null;
        }

        PdfDocument doc = PdfDocument.createPdf();
        if (doc != null) {
            doc.setCompressionMode(15);

            if(TextUtils.isEmpty(title)) {
                title = " ";
            }

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            String date = getMonth(calendar.get(Calendar.MONTH)) + "-" + calendar.get(Calendar.DATE) + "-" + calendar.get(Calendar.YEAR);

            if(!TextUtils.isEmpty(body)) {
                drawPageContent(doc, title, body, "Created using Diary by ", date, "Created using Diary by ", date);
            }
            if(images != null  && images.size() > 0) {
                drawImage(doc, images, "Created using Diary by ", date, "Created using Diary by ", date);
            }

            // The date label and a millisecond timestamp make the file name unique per export.
            fileName = getOutputDir(ctx) + "/diary_" + date + "_" + System.currentTimeMillis() + ".pdf";

            status = false;
            //Saving to storage
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                status = doc.saveToFile(fileName);
            }
            doc.close();

            if (status) {
                return fileName;
            }

        }

        return null;
    }

    /**
     * Appends a page to the document and gives it the requested paper size and orientation.
     */
    private PdfPage getNewPage(PdfDocument doc, PdfPage.Size size, PdfPage.Direction direction) {
        PdfPage page = doc.addPage();

        page.setSize(size, direction);
        return page;
    }

    /**
     * Lays out images two per A4 portrait page under an "Attachments" title. Paths whose MIME type
     * is not an image are skipped without taking a slot, and images whose MIME type is neither
     * JPEG nor PNG are decoded but not drawn.
     */
    private void drawImage(PdfDocument doc, ArrayList<String> imagePaths,
                           String headerL, String headerR, String footerL, String footerR) {
        try {
            int imgCount = imagePaths.size();
            PdfPage page = getNewPage(doc, PdfPage.Size.A4, PdfPage.Direction.PORTRAIT);
            page.setSize(PdfPage.Size.A4, PdfPage.Direction.PORTRAIT);

            drawPageTitle(doc, page, "Attachments");

            int imgWidth, imgHeight, x = 0, y = 0;
            int count = 0;

            for (int i = 0; i < imgCount; i++) {

                String imgPath = imagePaths.get(i);
                String mime = getMimeType(imgPath);
                if (mime.contains("image")) {

                    imgHeight = (int) page.getHeight();
                    imgWidth = (int) page.getWidth();

                    // Asks the decoder for about half the page width on each side, so large photos
                    // are subsampled before they are scaled further below.
                    Bitmap bitmap = decodeFile(new File(imgPath), imgWidth / 2, imgWidth / 2);
                    if (bitmap != null) {

                        imgWidth = bitmap.getWidth();
                        imgHeight = bitmap.getHeight();

                        //Images are scaled down, keeping their shape, to half the page width
                        //less the margins and to half the page height,
                        //two images are placed side by side on a page

                        int maxWidth = ((int) page.getWidth() - 30) / 2;
                        // Worked case on a 595-wide A4 page: maxWidth is (595-30)/2 = 282, so a
                        // decoded 400x300 bitmap becomes 282 wide and 300*282/400 = 211 tall,
                        // keeping its shape.
                        if (imgWidth >= (int) page.getWidth() || imgWidth > maxWidth) {
                            imgHeight = imgHeight * maxWidth / imgWidth;
                            imgWidth = maxWidth;
                        }

                        // A second cap limits the height to half the page, scaling the width by
                        // the same factor.
                        if (imgHeight >= (int) page.getHeight() || imgHeight > ((int) page.getHeight()) / 2) {
                            imgWidth = imgWidth * (((int) page.getHeight()) / 2) / imgHeight;
                            imgHeight = ((int) page.getHeight()) / 2;
                        }


                        // PDF y runs upward from the bottom, so this puts the image's top edge 200
                        // units below the page top; on an 842-tall page with a 211-tall image, y
                        // is 431.
                        y = ((int) page.getHeight()) - imgHeight - 200;
                        if (count == 0) {
                            // The first image on a page starts at the left margin; the second
                            // reuses the x that was advanced after the first.
                            x = 10;
                        }


                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        mime = getMimeType(imgPath);

                        if (mime.contains("jpeg") || mime.contains("jpg")) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            page.drawJpegImage(out.toByteArray(), x, y, imgWidth, imgHeight);
                        } else if (mime.contains("png")) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            page.drawPngImage(out.toByteArray(), x, y, imgWidth, imgHeight);
                        }
                        // The bitmap is recycled once its compressed bytes have been drawn, so
                        // each image holds native memory only briefly.
                        bitmap.recycle();
                    } else {
                        // A zero width makes a failed decode take no horizontal space, though it
                        // still uses one of the page's two slots.
                        imgWidth = 0;
                    }

                    setPageHeader(doc, page, headerL, headerR);


                    count++;
                    if (count == 1) {
                        // Moves right by the first image's width plus a 10-unit gap; with a
                        // 282-wide first image, the second image starts at x = 302.
                        x = x + 10 + imgWidth;
                    } else if (count == 2) {
                        //recreate the page
                        if(i+1 < imgCount) {
                            // A new page is opened only when more paths remain, so no empty page
                            // is left at the end.
                            page = getNewPage(doc, PdfPage.Size.A4, PdfPage.Direction.PORTRAIT);
                            count = 0;
                        }

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds, the second decodes with a sample
     * size taken from them. It returns null if either read fails.
     */
    public Bitmap decodeFile(File f,int reqWidth,int reqHeight){
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (FileInputStream fis = new FileInputStream(f)) {
                BitmapFactory.decodeStream(fis, null, o);
            }

            //The new size we want to scale to
            int scale = calculateInSampleSize(o, reqWidth, reqHeight);
            o.inJustDecodeBounds = false;
            o.inSampleSize = scale;
            try (FileInputStream fis = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(fis, null, o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                      int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Worked case: 4000x3000 with a 297x297 request gives height ratio round(10.1) = 10 and
        // width ratio round(13.5) = 13; since width is larger, the height ratio 10 is chosen. The
        // decoder may round this down to a power of two.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // Scale by the ratio of the shorter side
            inSampleSize = width > height ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Flows the body across pages until every character is placed; textRect returns how many
     * characters fit, and the loop continues from there.
     */
    private boolean drawPageContent(PdfDocument doc, String title, String body,
                                    String headerL, String headerR, String footerL, String footerR) {

        // The first page starts the text 100 units below the top to leave room for the title;
        // later pages start at 50.
        int y = 100;

        int start = 0;
        int end = body.length();
        int pageNo = 1;
        int charsWritten;
        do {

            Log.d("PDF", "begin: "+start);
            String substr = body.substring(start,end);
            PdfPage page = getNewPage(doc, PdfPage.Size.A4, PdfPage.Direction.PORTRAIT);

            setPageHeader(doc, page, headerL, headerR);
            setPageFooter(doc,page,footerL, footerR);

            page.setFontSize(10);


            float width = page.getWidth();
            float height = page.getHeight();

            float bottom = 40;

            page.beginText();
            // The text box spans from its top line down to 40 units above the bottom edge, which
            // keeps it clear of the footer band.
            charsWritten = page.textRect(10, height - y, width-10, bottom, substr, PdfPage.TextAlign.LEFT);
            page.endText();

            // The title is drawn after the body text, and only on the first page of this body.
            if(pageNo == 1)
                drawPageTitle(doc,page, title);

            pageNo++;
            start += charsWritten;
            if(start < end) {
                y = 50;
            }

        } while(start < end);

        return charsWritten > 0;
    }

    private void drawPageTitle(PdfDocument doc, PdfPage page, String title) {

        page.setFontSize(25);
        float pageWidth = page.getWidth();

        int chars = page.measureText(title, pageWidth, false);
        int currentPos = 0, toChars = chars;
        int length = title.length();
        int y = (int) (page.getHeight() - 50);

        String line;
        line = title.substring(currentPos, toChars > length ? length : toChars);

        do {
            if (line == null) {
                return;
            }

            Log.d("PDF", line);
            // Each line is centred by its own width, so a wrapped title stays on the page.
            float textWidth = page.getTextWidth(line);
            page.beginText();
            page.textOut((pageWidth - textWidth)/2 , y , line);
            page.moveToNextLine();
            page.endText();

            currentPos += chars;
            toChars += chars;

            if (currentPos > length) {
                return;
            }

            line = title.substring(currentPos, toChars > length ? length : toChars);
            y -= 30;

        } while (true);
    }


    /**
     * Draws a small header inside a 10-unit band at the top of the page: the left text at x = 5, a
     * fixed label right after it, and the right text right-aligned in the page's right half.
     */
    private void setPageHeader(PdfDocument doc, PdfPage page, String headerL, String headerR) {

        float top = 10;
        float bottom = 10;

        page.setFontSize(8);
        float width = page.getTextWidth(headerL);


        float left = 5;
        float right = left + width;
        float pageWidth = page.getWidth();
        top = page.getHeight() - top;
        bottom = page.getHeight() - bottom - 10;

        page.beginText();
        page.textRect(left, top, right, bottom, headerL, PdfPage.TextAlign.LEFT);
        page.endText();

        left = right;
        width = page.getTextWidth("Example Studio");
        right = left + width;
        String text = "Example Studio";

        page.beginText();
        page.textRect(left, top, right, bottom, text, PdfPage.TextAlign.LEFT);
        page.endText();


        page.beginText();
        // The same rectangle as the label is made clickable, so the label text lines up with its
        // link area.
        page.linkifyTextRect(left, top, right, bottom, "http://www.studio.example/products.html");
        page.endText();

        left = pageWidth / 2 + 5;
        right = pageWidth - 10;

        page.beginText();
        page.textRect(left, top, right, bottom, headerR, PdfPage.TextAlign.RIGHT);
        page.endText();


    }

    /**
     * Mirrors the header near the bottom edge, in the band between y = 20 and y = 30.
     */
    private void setPageFooter(PdfDocument doc, PdfPage page, String footerL, String footerR) {

        float top = 30;
        float bottom = 20;

        page.setFontSize(8);
        float width = page.getTextWidth(footerL);

        float left = 5;
        float right = left + width;
        float pageWidth = page.getWidth();

        page.beginText();
        page.textRect(left, top, right, bottom, footerL, PdfPage.TextAlign.LEFT);
        page.endText();


        left = right;
        width = page.getTextWidth("Example Studio");
        right = left + width;
        String text = "Example Studio";

        page.beginText();
        page.textRect(left, top, right, bottom, text, PdfPage.TextAlign.LEFT);
        page.endText();


        page.beginText();
        page.linkifyTextRect(left, top, right, bottom, "http://www.studio.example/products.html");
        page.endText();

        left = pageWidth / 2 + 5;
        right = pageWidth - 10;

        page.beginText();
        page.textRect(left, top, right, bottom, footerR, PdfPage.TextAlign.RIGHT);
        page.endText();

    }


    /**
     * Doubles scale while both sides would still be at least minSize after halving; e.g. 4000x3000
     * with minSize 500 stops at 4, giving 1000x750.
     */
    public Bitmap decodeFile(File f, int minSize) {
        // Doubles the sample size while both halved sides stay at least minSize; the result is
        // always a power of two and starts at 1.
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (FileInputStream fis = new FileInputStream(f)) {
                BitmapFactory.decodeStream(fis, null, o);
            }

            int scale = 1;
            while (o.outWidth / scale / 2 >= minSize && o.outHeight / scale / 2 >= minSize) {
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            try (FileInputStream fis = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(fis, null, o2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the MIME type by file extension, falling back to Android's MimeTypeMap if the first
     * lookup throws. It never returns null, so callers can call contains on the result directly.
     */
    private String getMimeType(String imgPath) {
        String mime = "";

        try {
            if (!TextUtils.isEmpty(imgPath)) {
                mime = URLConnection.getFileNameMap().getContentTypeFor(imgPath);
            }
        } catch (Exception e) {
            e.printStackTrace();

            try {
                int ind = imgPath.lastIndexOf('.');
                imgPath = imgPath.substring(ind + 1, imgPath.length());
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(imgPath);
            } catch (Exception e2) {
                e.printStackTrace();
                mime = "";
            }

        }

        // A lookup may yield null for an unknown extension; it is normalised to an empty string
        // here.
        if (TextUtils.isEmpty(mime)) {
            mime = "";
        }

        return mime;
    }

    /**
     * Short month name in the default locale; month is 0-based, as in Calendar.MONTH, and an index
     * outside 0-11 throws.
     */
    public String getMonth(int month) {
        return new DateFormatSymbols(Locale.getDefault()).getShortMonths()[month];
    }

    /**
     * Creates the "share" folder under internal files if it is missing and returns its absolute
     * path; the result of mkdir is not checked.
     */
    private String getOutputDir(Context cxt) {

        File parentFile = new File(cxt.getFilesDir(), "share");

        if(!parentFile.exists())
            parentFile.mkdir();

        return parentFile.getAbsolutePath();

    }
}
