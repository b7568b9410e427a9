/*
 * Holds the chunk settings for a transfer, each with a setter. Only maxChunk has a getter, and
 * FileCollectTask.nextChunk uses it as the largest length it requests. Its default of 732 is three
 * 244-byte chunks.
 */
package com.huawei.hiresearch.sensorprosdk.filetransfer;

/**
 * 传输时chunk包策略，默认可使用 不用手动设置
 */
public class ChunkPolicy {
    /**
     *偏移量
     */
    private int sendOffset = 0;

    /**
     *  包长度
     */
    private int chunkLength = 244;
    /**
     * 包最大长度
     */
    private int maxChunk = 732;// 244*3
    /**
     * 包索引
     */
    private int packetIndex;
    /**
     * 包总数
     */
    private int totalPackets;

    public void setPacketIndex(int packetIndex) {
        this.packetIndex = packetIndex;
    }

    public void setSendOffset(int sendOffset) {
        this.sendOffset = sendOffset;
    }

    public void setChunkLength(int chunkLength) {
        this.chunkLength = chunkLength;
    }

    /**
     * FileCollectTask.nextChunk reads this each time it sizes a request.
     */
    public int getMaxChunk() {
        return maxChunk;
    }

    public void setMaxChunk(int maxChunk) {
        this.maxChunk = maxChunk;
    }

    public void setTotalPackets(int totalPackets) {
        this.totalPackets = totalPackets;
    }

}
