// Stand-in for the Google Fit history client (a cloud service reached through the Play services app): reads what was put into Fitness, bucket by bucket.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryClient {

    HistoryClient() {
    }

    /**
     * Every bucket of the range is in the answer, empty ones with 0; the last one ends at the
     * range's end.
     */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long length = request.getBucketDuration(TimeUnit.MILLISECONDS);
        if (length <= 0) {
            length = Math.max(end - start, 1);
        }
        List<Bucket> buckets = new ArrayList<>();
        for (long from = start; from < end; from += length) {
            long to = Math.min(from + length, end);
            buckets.add(new Bucket(from, Fitness.value(request.getDataType(), from, to)));
        }
        return Task.forResult(new DataReadResponse(buckets));
    }
}
