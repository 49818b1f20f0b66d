package apistub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/**
 * The content served by the stand-in API server, read from the line-based catalogue file
 * (the format is described at the top of stubs/server/catalogue.txt). Read-only after loading.
 */
final class Catalogue {
    /** Common part of videos, channels and playlists, the three things search can return. */
    abstract static class Item {
        String id, title, description, publishedAt;

        /** The channel that owns this item (a channel owns itself). */
        abstract String ownerId();

        boolean matches(String lowerCaseQuery) {
            return title.toLowerCase(Locale.ROOT).contains(lowerCaseQuery)
                    || description.toLowerCase(Locale.ROOT).contains(lowerCaseQuery);
        }
    }

    static final class Video extends Item {
        String channelId, categoryId, duration;
        long views, likes, dislikes, comments;
        Set<String> charts;
        boolean restricted;

        String ownerId() { return channelId; }
    }

    static final class Channel extends Item {
        /** -1 when the channel hides its subscriber count. */
        long subscribers;

        String ownerId() { return id; }

        String uploadsId() { return "UU" + id.substring(2); }
    }

    static final class Playlist extends Item {
        String channelId;
        List<String> videoIds;

        String ownerId() { return channelId; }
    }

    static final class Category {
        String id, title;
        boolean assignable;
    }

    final Map<String, String> regions = new LinkedHashMap<>();
    final Map<String, String> languages = new LinkedHashMap<>();
    final Map<String, Category> categories = new LinkedHashMap<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, Video> videos = new LinkedHashMap<>();
    final Map<String, Playlist> playlists = new LinkedHashMap<>();
    String categoryChannelId = "";

    /** The file named by system property apistub.catalogue, else stubs/server/catalogue.txt. */
    static Path defaultPath() {
        return Paths.get(System.getProperty("apistub.catalogue", "stubs/server/catalogue.txt"));
    }

    static Catalogue load(Path file) throws IOException {
        Catalogue c = new Catalogue();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            String where = file + ":" + (n + 1);
            switch (f[0]) {
                case "meta": need(f, 3, where); if (f[1].equals("categoryChannelId")) c.categoryChannelId = f[2]; break;
                case "region": need(f, 3, where); c.regions.put(f[1], f[2]); break;
                case "language": need(f, 3, where); c.languages.put(f[1], f[2]); break;
                case "category": c.addCategory(need(f, 4, where)); break;
                case "channel": c.addChannel(need(f, 6, where)); break;
                case "video": c.addVideo(need(f, 14, where), where); break;
                case "playlist": c.addPlaylist(need(f, 7, where), where); break;
                default: throw new IllegalStateException(where + ": unknown row kind '" + f[0] + "'");
            }
        }
        return c;
    }

    private static String[] need(String[] f, int count, String where) {
        if (f.length != count) {
            throw new IllegalStateException(where + ": a '" + f[0] + "' row has " + count + " fields, not " + f.length);
        }
        return f;
    }

    private void addCategory(String[] f) {
        Category k = new Category();
        k.id = f[1];
        k.title = f[2];
        k.assignable = Boolean.parseBoolean(f[3]);
        categories.put(k.id, k);
    }

    private void addChannel(String[] f) {
        Channel ch = new Channel();
        ch.id = f[1];
        ch.publishedAt = f[2];
        ch.subscribers = f[3].equals("-") ? -1 : Long.parseLong(f[3]);
        ch.title = f[4];
        ch.description = f[5];
        channels.put(ch.id, ch);
    }

    private void addVideo(String[] f, String where) {
        Video v = new Video();
        v.id = f[1];
        v.channelId = known(channels, f[2], where);
        v.categoryId = known(categories, f[3], where);
        v.duration = f[4];
        v.publishedAt = f[5];
        v.views = Long.parseLong(f[6]);
        v.likes = Long.parseLong(f[7]);
        v.dislikes = Long.parseLong(f[8]);
        v.comments = Long.parseLong(f[9]);
        v.charts = f[10].equals("-") ? Collections.<String>emptySet() : new HashSet<>(Arrays.asList(f[10].split(",")));
        for (String region : v.charts) known(regions, region, where);
        v.restricted = f[11].equals("yes");
        v.title = f[12];
        v.description = f[13];
        videos.put(v.id, v);
    }

    private void addPlaylist(String[] f, String where) {
        Playlist p = new Playlist();
        p.id = f[1];
        p.channelId = known(channels, f[2], where);
        p.publishedAt = f[3];
        p.videoIds = new ArrayList<>();
        for (String id : f[4].split(",")) p.videoIds.add(known(videos, id.trim(), where));
        p.title = f[5];
        p.description = f[6];
        playlists.put(p.id, p);
    }

    private static String known(Map<String, ?> map, String key, String where) {
        if (!map.containsKey(key)) throw new IllegalStateException(where + ": unknown reference '" + key + "'");
        return key;
    }

    List<Video> videosOf(String channelId) {
        List<Video> out = new ArrayList<>();
        for (Video v : videos.values()) if (v.channelId.equals(channelId)) out.add(v);
        return out;
    }

    /** A listed playlist, or a channel's uploads playlist ("UU..."), or null. */
    Playlist playlist(String id) {
        Playlist p = playlists.get(id);
        Channel owner = id.startsWith("UU") ? channels.get("UC" + id.substring(2)) : null;
        if (p != null || owner == null) return p;
        p = new Playlist();
        p.id = id;
        p.channelId = owner.id;
        p.publishedAt = owner.publishedAt;
        p.title = "Uploads from " + owner.title;
        p.description = "";
        p.videoIds = new ArrayList<>();
        for (Video v : videosOf(owner.id)) p.videoIds.add(v.id);
        return p;
    }
}
