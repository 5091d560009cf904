package org.belnedex.dsurround.profiling;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stars the user's name out of the paths in a profile: the home folder's last
 * segment, the private folders the process runs from, and any folder name
 * directly under a {@code users} or {@code home} folder.
 *
 * <p>Replacements are done in place and keep every form's byte length, so the
 * file's layout is untouched: each character is replaced by a star of the same
 * width in UTF-8 and in varint-encoded characters, and spaces in a name stay.
 */
final class Redaction {
  /** Stars by the width of the character they replace. */
  private static final char ONE_BYTE = '*';
  /**
   * U+00D7 takes 2 bytes in UTF-8 and as a varint (0xD7, 0x01), and one byte in Latin-1.
   */
  private static final char TWO_BYTES = '×';
  /**
   * U+2217 takes 3 bytes in UTF-8 but 2 as a varint, matching characters from 0x800 to 0x3FFF.
   */
  private static final char THREE_TWO_BYTES = '∗';
  /**
   * U+FF0A takes 3 bytes in both forms, matching characters from 0x4000 up.
   */
  private static final char THREE_BYTES = '＊';

  private static final byte[][] HOMES = {
      ascii("users"), // Windows and macOS
      ascii("home") // Unix
  };

  /** The longest folder name the home scan looks at. */
  private static final int LONGEST_NAME = 64;

  /** The schemes (possibly nested, as in jar:file:) in front of a code source's path. */
  private static final Pattern SCHEMES = Pattern.compile("(?:[A-Za-z][A-Za-z0-9+.-]+:)+/*");

  private Redaction() {}

  /** Stars the user's home, the private folders and the names under home folders out of the file; writes it back only if something changed. */
  static void redact(final Path file) throws IOException {
    final var data = Files.readAllBytes(file);

    // A plus, not an or, so the scan under users and home folders runs even when the named
    // replacements found something.
    if (redact(data, replacements(System.getProperty("user.home"), privateFolders())) + redactHomes(data) > 0)
      Files.write(file, data);
  }

  /** Stars the given home folder's name out of the file; writes it back only if something changed. */
  static void redact(final Path file, final String home) throws IOException {
    final var replacements = replacements(home);

    if (replacements.isEmpty())
      return;

    final var data = Files.readAllBytes(file);

    if (redact(data, replacements) > 0)
      Files.write(file, data);
  }

  /**
   * The folders that may carry the user's name: the working directory, the
   * temporary folder, and the folder each module of the boot layer, this
   * class's layer and their parents was loaded from.
   */
  static List<String> privateFolders() {
    final var folders = new LinkedHashSet<String>();

    folders.add(System.getProperty("user.dir"));
    folders.add(System.getProperty("java.io.tmpdir"));

    final var layers = new ArrayList<ModuleLayer>();
    layers.add(ModuleLayer.boot());

    final var ours = Redaction.class.getModule().getLayer();

    if (ours != null)
      layers.add(ours);

    final var seen = new LinkedHashSet<ModuleLayer>();

    // Indexed, because parents are appended while iterating. The seen set stops a parent shared by
    // two layers from being walked twice.
    for (int index = 0; index < layers.size(); index++) {
      final var layer = layers.get(index);

      if (seen.add(layer) == true) {
        layers.addAll(layer.parents());

        for (final var module : layer.configuration().modules()) {
          module.reference().location().ifPresent(location -> folders.add(folderOf(location)));
        }
      }
    }

    // Missing properties and locations with no folder both arrive as null; the set holds at most
    // one.
    folders.remove(null);

    return List.copyOf(folders);
  }

  /** The folder a code source was read from, without its scheme; null when there is none. */
  static String folderOf(final URI location) {
    final var text = location.toString();

    // Anything after an archive's entry marker or a fragment is not part of the path
    int end = text.length();

    // "%23" is an escaped '#'.
    for (final var stop : new String[] {"!", "#", "%23"}) {
      final var at = text.indexOf(stop);

      if (at >= 0)
        end = Math.min(end, at);
    }

    // For "jar:file:/x/mods/a.jar!/", end stops at '!' and the scheme strip gives "x/mods". A
    // leading "!" gives -1, so null.
    final var slash = text.lastIndexOf('/', end - 1);

    final var scheme = SCHEMES.matcher(text);
    final var start = scheme.lookingAt() == true ? scheme.end() : 0;

    return slash <= start ? null : text.substring(start, slash);
  }

  /**
   * The home folder with its last segment starred, as written, with forward
   * slashes, and with its spaces escaped for a URL; empty when there is no
   * home or its name is shorter than two characters.
   */
  static Map<String, String> replacements(String home) {
    final var forms = new LinkedHashMap<String, String>();

    if (home == null)
      return forms;

    home = trim(home);

    // Just past the last separator, or 0 when there is none
    final int cut = Math.max(home.lastIndexOf('/'), home.lastIndexOf('\\')) + 1;
    final var name = home.substring(cut);

    // Names of fewer than two characters are skipped, so no single letter is starred everywhere.
    if (name.length() < 2)
      return forms;

    final var starred = home.substring(0, cut) + star(name);

    forms.put(home, starred);

    forms.put(home.replace('\\', '/'), starred.replace('\\', '/'));

    if (home.contains(" ")) {
      // star keeps spaces, so escaping both sides leaves them the same length.
      forms.put(home.replace('\\', '/').replace(" ", "%20"), starred.replace('\\', '/').replace(" ", "%20"));
    }

    return forms;
  }

  /**
   * As {@link #replacements(String)}, plus each private folder starred whole,
   * as written, with forward slashes, and as a file URI's decoded and raw
   * path. Folders of fewer than four characters besides separators and colons
   * are skipped. Longest forms come first, so a path is replaced before any
   * shorter one it contains.
   */
  static Map<String, String> replacements(final String home, final Collection<String> folders) {
    final var forms = new LinkedHashMap<String, String>(replacements(home));

    for (final var folder : folders) {
      if (folder == null) continue;

      final var trimmed = trim(folder);

      // "/tmp" and "C:/" fall below four characters and are skipped, so no short, common path gets
      // starred.
      if (trimmed.replaceAll("[/\\\\:]", "").length() < 4)
        continue;

      final var written = new LinkedHashSet<String>();
      written.add(trimmed);
      written.add(trimmed.replace('\\', '/'));

      try {
        // Three slashes so a drive path parses as the URI's path. A character URI.create rejects
        // lands in the catch.
        final var uri = URI.create("file:///" + trimmed.replace('\\', '/').replace(" ", "%20"));

        written.add(trim(uri.getPath()).replaceFirst("^/", ""));
        written.add(trim(uri.getRawPath()).replaceFirst("^/", ""));
      } catch (final IllegalArgumentException ignored) {
        // not a valid URI path: the plain forms are enough
      }

      for (final var form : written)
        forms.putIfAbsent(form, starPath(form));
    }

    final ArrayList<Map.Entry<String, String>> sorted = new ArrayList<>(forms.entrySet());
    // List.sort is stable, so forms of equal length keep their insertion order.
    sorted.sort(Comparator.comparingInt((Map.Entry<String, String> entry) -> entry.getKey().length()).reversed());

    final var ordered = new LinkedHashMap<String, String>();

    for (final var entry : sorted)
      ordered.put(entry.getKey(), entry.getValue());

    return ordered;
  }

  private static String trim(final String path) {
    // Only trailing separators are removed; "/" becomes empty.
    return path.replaceAll("[\\\\/]+$", "");
  }

  /**
   * A star for each character, chosen so the result has the original's
   * length in UTF-8 and in varint-encoded characters; spaces stay spaces and
   * surrogates are kept as they are.
   */
  static String star(final String name) {
    final var out = new StringBuilder(name.length());

    for (int i = 0; i < name.length(); i++) {
      final var letter = name.charAt(i);

      if (letter < 0x80)
        out.append(letter == ' ' == true ? ' ' : ONE_BYTE);
      else if (letter < 0x800)
        out.append(TWO_BYTES);
      else if (letter < 0x4000)
        out.append(THREE_TWO_BYTES);
      else if (Character.isSurrogate(letter) == true)
        out.append(letter);
      else
        out.append(THREE_BYTES);
    }

    return out.toString();
  }

  /** As {@link #star}, with spaces starred too. */
  static String starPath(final String path) {
    return star(path).replace(' ', '*');
  }

  /** Replaces every form as UTF-8, as varint-encoded characters, and as Latin-1 where it fits; returns the count of replacements. */
  static int redact(final byte[] data, final Map<String, String> replacements) {
    var count = 0;

    for (final var entry : replacements.entrySet()) {
      // A form whose star differs in length in an encoding is skipped for that encoding by
      // replace.
      count += replace(data, utf8(entry.getKey()), utf8(entry.getValue()));
      count += replace(data, varints(entry.getKey()), varints(entry.getValue()));

      final var latin = latin1(entry.getKey());
      final var latinStars = latin1(entry.getValue());

      if (latin != null && latinStars != null)
        count += replace(data, latin, latinStars);
    }

    return count;
  }

  /**
   * Stars the printable ASCII of any name that sits between separators right
   * after a {@code users} or {@code home} folder (in any case), keeping its
   * length; returns the count of names starred.
   */
  static int redactHomes(final byte[] data) {
    var count = 0;

    for (final var home : HOMES) {
      // Starts at 1 because the byte before the folder must be a separator. The bound keeps the
      // separator after it in range.
      for (int at = 1; at + home.length + 1 < data.length; at++) {
        if (isSeparator(data[at - 1]) == false || matchesIgnoringCase(data, at, home) == false || isSeparator(data[at + home.length]) == false)
          continue;

        final int begin = at + home.length + 1;
        int end = begin;

        // The name stops at a separator or a control byte. Negative bytes are non-ASCII UTF-8
        // bytes and stay in the name. A run past LONGEST_NAME without a separator is left alone.
        while (end < data.length && end - begin <= LONGEST_NAME && isSeparator(data[end]) == false && (data[end] >= 0x20 || data[end] < 0)) {
          end++;
        }

        // Only a name that is not empty and is closed by another separator
        if (end == begin || end >= data.length || isSeparator(data[end]) == false)
          continue;

        var starred = false;

        for (int i = begin; i < end; i++) {
          // spaces, non-ASCII bytes and stars already there are left as they are
          if (data[i] > 0x20 && data[i] < 0x7F && data[i] != '*') {
            data[i] = '*';
            starred = true;
          }
        }

        if (starred == true)
          count++;

        // The loop's increment resumes just past the closing separator, which may itself open the
        // next match.
        at = end;
      }
    }

    return count;
  }

  private static boolean isSeparator(final byte character) {
    return character == '/' || character == '\\';
  }

  private static boolean matchesIgnoringCase(final byte[] data, final int at, final byte[] lower) {
    for (int i = 0; i < lower.length; i++) {
      int actual = data[at + i];

      // Only ASCII letters are folded to lower case.
      if (actual >= 'A' && actual <= 'Z')
        actual += 0x20;

      if (actual != lower[i])
        return false;
    }

    return true;
  }

  /** Replaces every occurrence in place; only a replacement of the same length is done. */
  private static int replace(final byte[] data, final byte[] find, final byte[] with) {
    // An empty search would match everywhere, and a different length would shift the rest of the
    // file.
    if (find.length == 0 || find.length != with.length)
      return 0;

    var count = 0;

    for (int i = 0; i + find.length <= data.length; i++) {
      int j = 0;

      while (j < find.length && data[i + j] == find[j])
        j++;

      if (j == find.length) {
        System.arraycopy(with, 0, data, i, with.length);
        count++;
        // Matches do not overlap; the search resumes after the replaced bytes.
        i += find.length - 1;
      }
    }

    return count;
  }

  private static byte[] ascii(final String text) {
    return text.getBytes(StandardCharsets.US_ASCII);
  }

  private static byte[] utf8(final String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  /** The text in Latin-1, or null when a character doesn't fit. */
  private static byte[] latin1(final String text) {
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) > 0xFF)
        return null;
    }

    return text.getBytes(StandardCharsets.ISO_8859_1);
  }

  /** The text with each character written as a little-endian base-128 varint. */
  private static byte[] varints(final String text) {
    final var out = new ByteArrayOutputStream(text.length());

    for (int i = 0; i < text.length(); i++) {
      int value = text.charAt(i);

      // For example, '×' (0xD7) is written as 0xD7, 0x01.
      while (value >= 0x80) {
        out.write(value & 0x7F | 0x80);
        value >>>= 7;
      }

      out.write(value);
    }

    return out.toByteArray();
  }
}
