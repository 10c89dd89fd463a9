/*
 * Holds two sample queues, speeds as strings and latencies as longs, which the report callbacks
 * read.
 */
package app.download.model;

import app.cloud.game.client.base.arch.BaseModel;
import app.cloud.game.sdk.util.ReportQueue;

public class NetworkMonitor implements BaseModel
{
    public ReportQueue<String> speeds = new ReportQueue<>();

    public ReportQueue<Long> latencies = new ReportQueue<>();
}
