/*
 * Opens one UDP socket per call and runs a daemon reader thread that takes the RTP sequence number
 * of each packet and updates two counters, which the call screen reads or resets. All counter
 * access is synchronized on the class, because the reader thread and the callers share the
 * counters. Each open closes the earlier socket, and the reader of that socket ends when its
 * receive fails.
 */
package com.elvalio.itelmobiledialer.media;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Counts the RTP packets that reach the call's media socket: those received, and those missing by
 * gaps in the sequence numbers. The audio itself is not played.
 */
public final class PacketStats {

    private static DatagramSocket socket;
    private static int received;
    private static int missing;
    private static int lastSequence = -1;

    private PacketStats() {
    }

    /**
     * Opens the media socket for a new call and returns its port, which the SDP names; 0 (no
     * media, in SDP) if no socket could be opened.
     */
    public static synchronized int open() {
        // Closing the earlier socket makes its blocked receive throw, so the old reader returns
        // instead of counting into the fresh totals.
        close();
        received = 0;
        missing = 0;
        lastSequence = -1;
        DatagramSocket in;
        try {
            in = new DatagramSocket();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        socket = in;
        // The reader gets this socket object rather than the field, so it keeps reading only the
        // socket it was started with.
        Thread reader = new Thread(new RtpReaderRunnable(in), "rtp-reader");
        // As a daemon, the reader does not keep the process alive.
        reader.setDaemon(true);
        reader.start();
        return in.getLocalPort();
    }

    public static synchronized void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    static void read(DatagramSocket in) {
        // One buffer is reused for every packet; a datagram longer than 2048 bytes is cut to the
        // buffer size, which still leaves its header intact.
        byte[] buffer = new byte[2048];
        while (!in.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                in.receive(packet);
            } catch (IOException e) {
                // A close, from close() or a later open(), makes receive throw and ends the loop
                // here.
                return;
            }
            // An RTP header is 12 bytes; the sequence number is bytes 2 and 3.
            if (packet.getLength() >= 12) {
                // Big-endian: bytes 0x12 and 0x34 give sequence 0x1234, which is 4660.
                count(((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF));
            }
        }
    }

    private static synchronized void count(int sequence) {
        received++;
        // The first packet of a call only sets lastSequence; no gap can be measured yet.
        if (lastSequence >= 0) {
            // Sequence numbers wrap at 16 bits; a late packet (a step back) is not a gap.
            int gap = (sequence - lastSequence - 1) & 0xFFFF;
            // A step back, such as last 100 then 98, gives 65533, and a duplicate gives 65535;
            // both count as received but leave missing and lastSequence unchanged.
            if (gap >= 0x8000) {
                return;
            }
            missing += gap;
        }
        lastSequence = sequence;
    }

    public static synchronized int getReceivedCount() {
        return received;
    }

    public static synchronized int getMissingCount() {
        return missing;
    }

    /**
     * Only the received counter is zeroed; lastSequence is kept, so gap counting goes on without a
     * false gap.
     */
    public static synchronized void resetReceivedCount() {
        received = 0;
    }

    public static synchronized void resetMissingCount() {
        missing = 0;
    }
}
