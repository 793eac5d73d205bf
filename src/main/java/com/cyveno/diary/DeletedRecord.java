package com.cyveno.diary;

/**
 * A tombstone: the id of a deleted diary record or event and when it was deleted.
 */
public class DeletedRecord {
    public String mRecordId;
    public long mDeleted;

    public DeletedRecord(String recordId, long deleted) {
        mRecordId = recordId;
        mDeleted = deleted;
    }
}
