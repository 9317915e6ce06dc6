/*
 * Messages are built by chaining header setters on request or response, turned into bytes by
 * toBytes on the sender thread, and rebuilt from datagrams by parse on the reader thread. A
 * message is a request exactly when method is set; a response leaves method null and uses status
 * and reason. Headers keep insertion order and hold one value per name.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One SIP request or response as it travels in a UDP datagram: a start line, headers and a body.
 */
public class SipMessage {

    public String method;
    public String uri;
    public int status;
    public String reason;
    /**
     * Insertion order is the wire order; putting a name again replaces its value in place.
     */
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    public String body = "";

    public static SipMessage request(String method, String uri) {
        SipMessage m = new SipMessage();
        m.method = method;
        m.uri = uri;
        return m;
    }

    /** An answer to this request that copies the headers a response must echo. */
    public SipMessage response(int status, String reason) {
        SipMessage m = new SipMessage();
        m.status = status;
        m.reason = reason;
        // Only these five are copied, and only when present; the answer gets no body and no
        // Content-Type.
        for (String name : new String[] { "Via", "From", "To", "Call-ID", "CSeq" }) {
            if (headers.containsKey(name)) {
                m.headers.put(name, headers.get(name));
            }
        }
        return m;
    }

    public boolean isRequest() {
        return method != null;
    }

    public SipMessage header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public String header(String name) {
        return headers.get(name);
    }

    /** The method named in the CSeq header, which tells what a response answers. */
    public String cseqMethod() {
        String cseq = headers.get("CSeq");
        // Takes the text after the first space, e.g. "12 REGISTER" gives "REGISTER"; a value with
        // no space is returned whole, and a missing CSeq gives "".
        return cseq == null ? "" : cseq.substring(cseq.indexOf(' ') + 1).trim();
    }

    /** The user part of a sip: address, as in From, To or the request URI. */
    public static String user(String address) {
        if (address == null) {
            return "";
        }
        int start = address.indexOf("sip:");
        // e.g. "<sip:100@host>" gives "100"; without "sip:" the scan starts at 0, and without '@'
        // the rest is returned, so "sip:host" gives "host".
        start = start < 0 ? 0 : start + 4;
        int end = address.indexOf('@', start);
        return end < 0 ? address.substring(start) : address.substring(start, end);
    }

    public byte[] toBytes() {
        StringBuilder sb = new StringBuilder();
        sb.append(isRequest() ? method + " " + uri + " SIP/2.0" : "SIP/2.0 " + status + " " + reason).append("\r\n");
        byte[] content = body.getBytes(StandardCharsets.UTF_8);
        // Content-Length counts UTF-8 bytes rather than characters, so a body "é" gives 2; it is
        // written into the headers map, so it stays on the message.
        headers.put("Content-Length", String.valueOf(content.length));
        for (Map.Entry<String, String> h : headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        sb.append("\r\n").append(body);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static SipMessage parse(byte[] data, int length) {
        String text = new String(data, 0, length, StandardCharsets.UTF_8);
        // Head and body split at the first blank line; with none, the whole datagram is the head
        // and the body is empty.
        int split = text.indexOf("\r\n\r\n");
        String head = split < 0 ? text : text.substring(0, split);
        SipMessage m = new SipMessage();
        m.body = split < 0 ? "" : text.substring(split + 4);
        String[] lines = head.split("\r\n");
        // At most three parts, so a reason with spaces stays whole, e.g. "SIP/2.0 408 Request
        // Timeout" gives 408 and "Request Timeout".
        String[] start = lines[0].split(" ", 3);
        if (start[0].equals("SIP/2.0")) {
            m.status = Integer.parseInt(start[1]);
            m.reason = start.length > 2 ? start[2] : "";
        } else {
            m.method = start[0];
            m.uri = start[1];
        }
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // Split at the first colon so values that contain colons survive; lines with no colon
            // or starting with one are skipped, and a repeated name keeps its last value.
            if (colon > 0) {
                m.headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
        return m;
    }
}
