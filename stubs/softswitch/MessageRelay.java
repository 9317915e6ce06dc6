/*
 * Stand-in for the softswitch's messaging part: it relays SIP MESSAGE between registered users
 * (and their answers back) and keeps chat groups. A MESSAGE to the softswitch itself with
 * X-Group-Action create, add, remove, rename or leave changes a group (body lines name=...,
 * members=a;b); every member before and after the change then gets an "update" MESSAGE with the
 * group as that member sees it. A MESSAGE to a group id goes to each other member with X-Group.
 */
package softswitch;

import com.elvalio.itelmobiledialer.signalling.SipMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class MessageRelay {

    /** One chat group: its name, the user who made it and may remove members, the members. */
    static class Group {
        String name;
        String admin;
        final Set<String> members = new LinkedHashSet<String>();
    }

    final SoftSwitch softswitch;
    final Map<String, Group> groups = new ConcurrentHashMap<String, Group>();
    /** The Call-ID of a relayed MESSAGE to the address of its sender, which gets the answer. */
    final Map<String, InetSocketAddress> pending = new ConcurrentHashMap<String, InetSocketAddress>();
    private int lastGroup;

    MessageRelay(SoftSwitch softswitch) {
        this.softswitch = softswitch;
    }

    void message(SipMessage request, InetSocketAddress from) throws IOException {
        String sender = SipMessage.user(request.header("From"));
        String to = request.uri.contains("@") ? SipMessage.user(request.uri) : "";
        Group group = groups.get(to);
        InetSocketAddress target = softswitch.users.get(to);
        if (!softswitch.users.containsKey(sender)) {
            softswitch.send(request.response(403, "Not registered"), from);
        } else if (to.isEmpty()) {
            groupAction(request, from, sender);
        } else if (group != null) {
            if (!group.members.contains(sender)) {
                softswitch.send(request.response(403, "Not a member"), from);
                return;
            }
            request.header("X-Group", to);
            for (String member : group.members) {
                if (!member.equals(sender) && softswitch.users.containsKey(member)) {
                    softswitch.send(request, softswitch.users.get(member));
                }
            }
            softswitch.send(request.response(200, "OK"), from);
        } else if (target == null) {
            softswitch.send(request.response(404, "Not Found"), from);
        } else {
            pending.put(request.header("Call-ID"), from);
            softswitch.send(request, target);
        }
    }

    /** An answer from a user: back to the sender of the MESSAGE it answers. */
    void answer(SipMessage response) throws IOException {
        InetSocketAddress sender = pending.remove(String.valueOf(response.header("Call-ID")));
        if (sender != null) {
            softswitch.send(response, sender);
        }
    }

    private void groupAction(SipMessage request, InetSocketAddress from, String sender) throws IOException {
        String action = String.valueOf(request.header("X-Group-Action"));
        Map<String, String> fields = new ConcurrentHashMap<String, String>();
        for (String line : request.body.split("\n")) {
            String[] pair = line.split("=", 2);
            if (pair.length == 2) {
                fields.put(pair[0], pair[1]);
            }
        }
        String id = String.valueOf(request.header("X-Group"));
        Group group = groups.get(id);
        if (action.equals("create")) {
            group = new Group();
            group.admin = sender;
            group.members.add(sender);
            synchronized (this) {
                id = "group" + ++lastGroup;
            }
        } else if (group == null || !group.members.contains(sender) || action.equals("remove") && !sender.equals(group.admin)) {
            softswitch.send(request.response(403, "Forbidden"), from);
            return;
        }
        Set<String> told = new LinkedHashSet<String>(group.members);
        Set<String> numbers = new LinkedHashSet<String>(Arrays.asList(String.valueOf(fields.get("members")).split(";")));
        if (action.equals("create") || action.equals("add")) {
            group.members.addAll(numbers);
        } else if (action.equals("remove")) {
            group.members.removeAll(numbers);
        } else if (action.equals("leave")) {
            group.members.remove(sender);
        }
        if (fields.containsKey("name")) {
            group.name = fields.get("name");
        }
        groups.put(id, group);
        told.addAll(group.members);
        for (String user : told) {
            update(id, group, user);
        }
        softswitch.send(request.response(200, "OK").header("X-Group-Action", action).header("X-Group", id), from);
    }

    /** Tells the user the group as it sees it: the other members, its rights. */
    private void update(String id, Group group, String user) throws IOException {
        InetSocketAddress to = softswitch.users.get(user);
        if (to == null) {
            return;
        }
        Set<String> others = new LinkedHashSet<String>(group.members);
        others.remove(user);
        SipMessage update = SipMessage.request("MESSAGE", "sip:" + user + "@softswitch")
                .header("From", "<sip:softswitch>").header("To", "<sip:" + user + "@softswitch>")
                .header("Call-ID", UUID.randomUUID().toString()).header("CSeq", "1 MESSAGE")
                .header("X-Group-Action", "update").header("X-Group", id);
        update.body = "name=" + group.name + "\nmembers=" + String.join(";", others) + "\nadmin=" + user.equals(group.admin)
                + "\nactive=" + group.members.contains(user);
        softswitch.send(update, to);
    }
}
