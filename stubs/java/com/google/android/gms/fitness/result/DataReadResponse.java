// Stand-in for a Google Fit history answer (a cloud service reached through the Play services app): the buckets of a request, in time order.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;

import java.util.List;

public class DataReadResponse {

    private final List<Bucket> buckets;

    /**
     * Made by HistoryClient.readData.
     */
    public DataReadResponse(List<Bucket> buckets) {
        this.buckets = buckets;
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }
}
