/*
 * Serves file requests from the device's storage, either with raw paths or confined to a set of
 * named roots. When roots are given, the constructor gives each root a unique name. Request paths
 * then take the form "/name/rest", and the name is swapped for the root's absolute path. The
 * tables nameByPath and pathByName hold this mapping. Resolved paths are checked against the
 * root's canonical directory before use, and a check that fails gives EIO or an empty path.
 * Without roots, paths pass through unchanged.
 */
package com.lantarex.android.common.file;

import com.lantarex.android.session.InputButtons.Error;
import com.lantarex.android.session.InputButtons.FileAttribute;
import com.lantarex.android.session.events.FileEvents;
import com.lantarex.android.session.events.FileEvents.FileEntry;
import com.lantarex.android.util.ByteConstants;
import com.lantarex.android.util.Logger;
import com.lantarex.android.util2.Box;
import com.lantarex.android.signal.SignalContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * File services for the device's local storage.
 */
public class LocalFileService extends AbstractFileService {
    
    /**
     * Each name is tried with suffixes until unused. For example, roots "/a/docs", "/b/docs" and
     * "/c/docs" get the names "docs", "docs_0" and "docs_1".
     */
    public LocalFileService(File[] roots, FileEvents events, SignalContext context) {
        super(events, context);

        this.roots = roots;
        // A null array leaves both maps empty and lets the service take paths as given.
        if (roots != null) { // If there are explicit roots, calculate them
            for (File file : roots) {
                final String path = file.getAbsolutePath();
                String name = file.getName();
                
                // Ensure there are no duplicates.
                String unique = name;
                for (int i = 0; pathByName.containsKey(unique); i++)
                    unique = name+"_"+i;

                // Create the reference root and map it to its distinct name.
                nameByPath.put(path, unique);
                pathByName.put(unique, path);
            }
        }
    }
    
    @Override
    protected Error listFiles(String path, ArrayList<FileEntry> entries) {
        if (roots == null)
            return listDirectory(path, entries);
        
        // The top-level listing is the roots themselves, reported under their unique names.
        if ("/".equals(path))
            return listEntries(roots, entries);

        final String key = path.substring(1);

        final int sep = key.indexOf("/");
        final String root = sep == -1 ? key : key.substring(0, sep);
        // For "/docs/sub", key is "docs/sub" and root is "docs". The part after the root name,
        // "/sub", is appended to the root's path. For "/docs" the remainder is empty, so the root
        // itself is listed.
        final String target = pathByName.get(root) + path.substring(root.length() + 1);
        // Canonical comparison rejects paths such as "/docs/../.." that climb out of the root, as
        // well as names that are not in pathByName.
        if (!isInsideRoot(root, target)) {
            Logger.warn(this, "Could not list "+path+" (outside of its root)");
            return Error.EIO;
        }
        return listDirectory(target, entries);
    }

    @Override
    protected Error deleteFile(String path) {
        // With roots configured, a path that fails resolution becomes an empty string before
        // deletion.
        final String target = resolvePath(path);
        
        if (new File(target).delete())
            return Error.ENONE;
        
        // File.delete gives only a boolean, so no cause is available to report.
        Logger.warn(this, "Could not delete "+path+" (reason unknown)");
        return Error.EIO;
    }
    
    /**
     * When listFiles returns null, the result is ENONE with nothing added to entries.
     */
    private Error listDirectory(String path, ArrayList<FileEntry> entries) {
        File target = new File(path);
        if (target.listFiles() != null)
            return listEntries(target.listFiles(), entries);
        return Error.ENONE;
    }

    @Override
    protected Error readFile(String path, int pos, int len, Box<byte[]> data) throws IOException {
        final File file = new File(resolvePath(path));

        FileChannel channel = null;
        try {
            // The buffer is sized to the requested length before the read.
            final byte[] destination = new byte[len];
            channel = new FileInputStream(file).getChannel();
            // The positional read leaves the channel's own position untouched and returns -1 at
            // end of file.
            final int bytesRead = channel.read(ByteBuffer.wrap(destination), pos);

            // Short reads are trimmed. With len 100 and 40 bytes left, a 40-byte copy is returned;
            // a -1 result is clamped to 0 and gives an empty array.
            if (bytesRead < len) {
                data.set(Arrays.copyOf(destination, Math.max(bytesRead, 0)));
            } else {
                data.set(destination);
            }
        }
        finally {
            // Closed in finally so an exception from the read still releases the channel. The
            // exception itself goes on to the base class, which maps it.
            if (channel != null)
                channel.close();
        }

        return Error.ENONE;
    }

    @Override
    protected Error makeDirectory(String path) {
        // mkdir creates one level only, so a missing parent or an existing directory yields EIO.
        if (new File(resolvePath(path)).mkdir())
            return Error.ENONE;
        return Error.EIO;
    }

    @Override
    protected Error writeFile(String path, Integer pos, byte[] data) throws IOException {
        final File file = new File(resolvePath(path));

        RandomAccessFile io = null;
        FileChannel channel = null;
        try {
            // Mode "rw" creates the file if it is missing and keeps any existing content, so only
            // the bytes at pos onward are overwritten.
            io = new RandomAccessFile(file, "rw");
            channel = io.getChannel();

            final ByteBuffer payload = ByteBuffer.wrap(data);
            channel.write(payload, pos.intValue());
        }
        finally {
            // The channel is closed before the file it came from, each only if it was opened.
            if (channel != null)
                channel.close();
            if (io != null)
                io.close();
        }

        return Error.ENONE;
    }

    @Override
    protected Error renameFile(String path, String name) {
        final File source = new File(resolvePath(path));

        // The new name is resolved against the source's parent directory, so it renames within the
        // same folder unless the name itself contains path parts.
        final File target = new File(source.getParentFile(), name);
        // rootName gives the first segment of the request path, and the target must stay inside
        // that root. For example, a name of "../x" on a file directly under the root is refused.
        if (roots != null && !isInsideRoot(rootName(path), target.getPath())) {
            Logger.warn(this, "Could not rename "+path+" to "+name+" (outside of its root)");
            return Error.EIO;
        }
        if (source.renameTo(target))
            return Error.ENONE;

        Logger.warn(this, "Could not rename "+path+" to "+name+" (reason unknown)");
        return Error.EIO;
    }

    @Override
    protected Error truncateFile(String path, Integer len) throws IOException {
        final File file = new File(resolvePath(path));

        FileChannel channel = null;
        try {
            // Append mode keeps the existing content so that it can be cut to the given length.
            channel = new FileOutputStream(file, true).getChannel();
            // FileChannel.truncate leaves the file unmodified when len is at or beyond the current
            // size, so this never extends a file.
            channel.truncate(len.intValue());
        }
        finally {
            if (channel != null)
                channel.close();
        }

        return Error.ENONE;
    }
    
    private Error listEntries(File[] files, ArrayList<FileEntry> entries) {
        for(File file : files) {
            // Roots are shown under their unique names, and all other files under their plain file
            // names.
            final String name = nameByPath.containsKey(file.getAbsolutePath()) ? nameByPath.get(file.getAbsolutePath()) : file.getName();
            final EnumSet<FileAttribute> attributes = EnumSet.noneOf(FileAttribute.class);
            // The long length is narrowed to int, so sizes above Integer.MAX_VALUE do not survive
            // the cast intact.
            final Integer size = (int)file.length();
            // Milliseconds become whole seconds; for example, 5,999 ms gives 5.
            final Integer timestamp = (int)(file.lastModified()/1000L);
            
            if (file.canRead())
                attributes.add(FileAttribute.thinFileRead);
            if (file.canWrite())
                attributes.add(FileAttribute.thinFileWrite);
            if (file.isHidden())
                attributes.add(FileAttribute.thinFileHidden);
            if (file.isDirectory())
                attributes.add(FileAttribute.thinFileDirectory);
            
            entries.add(new FileEntry(name, attributes, size, timestamp));
        }
        
        return Error.ENONE;
    }
    
    private String resolvePath(String path) {
        // Without roots, or for an empty path, the path is used as given.
        if (roots == null || path.length() == 0)
            return path;

        final String key = path.substring(1);

        final int sep = key.indexOf("/");
        // A path naming only a root, such as "/docs", resolves to an empty string rather than to
        // the root directory.
        if (sep == -1)
            return "";
        final String root = key.substring(0, sep);

        final String target = pathByName.get(root) + path.substring(root.length() + 1);
        // Paths that escape the root, or whose root name is unknown, also resolve to an empty
        // string.
        return isInsideRoot(root, target) ? target : "";
    }

    /**
     * Returns the first segment of "/name/rest", or null when the path is empty or has no second
     * slash.
     */
    private String rootName(String path) {
        if (path.length() == 0)
            return null;
        final String key = path.substring(1);
        final int sep = key.indexOf("/");
        return sep == -1 ? null : key.substring(0, sep);
    }

    /**
     * The root is looked up by name, and a null or unknown name is never inside.
     */
    private boolean isInsideRoot(String root, String target) {
        final String base = root != null ? pathByName.get(root) : null;
        if (base == null)
            return false;
        try {
            final String rootDir = new File(base).getCanonicalPath();
            final String resolved = new File(target).getCanonicalPath();
            // Adding the separator keeps "/data/docs2" from matching root "/data/docs", while the
            // root directory itself still matches.
            return resolved.equals(rootDir) || resolved.startsWith(rootDir + File.separator);
        } catch (IOException e) {
            // A canonicalisation failure counts as outside.
            return false;
        }
    }

    /**
     * Absolute root path to unique name; used only to label root entries in listings.
     */
    private HashMap<String,String> nameByPath = new HashMap<String,String>();
    /**
     * Unique root name to absolute path; used for every translation and containment check.
     */
    private HashMap<String,String> pathByName = new HashMap<String,String>();
    /**
     * A null value disables all root mapping and containment checks.
     */
    private File[] roots;
}
