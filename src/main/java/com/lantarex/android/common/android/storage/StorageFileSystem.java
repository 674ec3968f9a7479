package com.lantarex.android.common.android.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import com.lantarex.android.session.InputButtons;
import com.lantarex.android.common.file.AbstractFileService;
import com.lantarex.android.session.events.FileEvents;
import com.lantarex.android.signal.SignalContext;
import com.lantarex.android.signal.UnarySignal;
import com.lantarex.android.util.ByteConstants;
import com.lantarex.android.util.Logger;
import com.lantarex.android.util.PrefUtils;
import com.lantarex.android.util.SortedStringMap;
import com.lantarex.android.util.StringMapCodec;
import com.lantarex.android.util2.Box;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

/**Provides the file system through scoped storage document trees.*/
@RequiresApi(api = Build.VERSION_CODES.Q)
public class StorageFileSystem
extends AbstractFileService
{
	/**
	 * Keys are volume descriptions; a value stays null until the user grants that volume's tree.
	 */
	private HashMap<String, DocumentFile> rootVolumes = new HashMap<>();
	public UnarySignal<String> grantRequests = new UnarySignal<>();
	private Context context;
	private StorageManager storageManager;
	private SortedStringMap grantedStore;

	/**Initialize a new storage file system..**/
	public StorageFileSystem(Context context, FileEvents parent, SignalContext signalQueue)
	{
		super(parent, signalQueue);
		this.context = context;

		this.storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

		//Load in the available storage volumes.
		for(StorageVolume volume : storageManager.getStorageVolumes()) {
			// Every volume starts ungranted.
			rootVolumes.put(volume.getDescription(context), null);
		}

		//Try to pull in stored volumes.
		if(!PrefUtils.getString("S_granted_storage_volumes").isEmpty()) {
			grantedStore = StringMapCodec.parse(PrefUtils.getString("S_granted_storage_volumes"));
			for(String volumeName : grantedStore.getKeys()) {
				DocumentFile volume = DocumentFile.fromTreeUri(context, Uri.parse(grantedStore.get(volumeName)));
				// Unreadable stored grants stay ungranted. A readable one is added even if its
				// volume is not listed above.
				if(volume.canRead()) {
					rootVolumes.put(volumeName, volume);
				}
			}
		} else {
			grantedStore = new SortedStringMap();
		}
	}

	@Override
	protected InputButtons.Error deleteFile(String path) {
		PathResolver resolver = new PathResolver(path);

		// The resolver stops at the deepest existing element, so the name check keeps a missing
		// file from deleting its parent.
		if(resolver.file != null && resolver.fileName.equals(resolver.file.getName())) {
			if(resolver.file.delete()) {
				return InputButtons.Error.ENONE;
			}
		}
		Logger.warn(this, "Could not delete " + path + " (reason unknown)");
		return InputButtons.Error.EIO;
	}

	/**
	 * Takes the result of a grant request. It always wakes one thread waiting in listFiles, even
	 * on cancel or a rejected choice.
	 */
	public void handleGrantResult(Intent resultData) {
		if (resultData != null && resultData.getData() != null) {
			Uri uri = resultData.getData();
			// Trailing empty strings are dropped by split, so a last segment like "vol:" gives one
			// part and "vol:dir" gives two.
			if(uri.getLastPathSegment().split(":").length == 1) {
				//Only accept a root of a volume.
				DocumentFile volume = DocumentFile.fromTreeUri(context, uri);
				StorageVolume storageVolume = storageManager.getStorageVolume(MediaStore.getMediaUri(context, volume.getUri()));
				String name = storageVolume.getDescription(context);
				// Grants for volumes not found at construction are ignored.
				if(rootVolumes.containsKey(name)) {
					rootVolumes.put(name, volume);
					grantedStore.put(name, volume.getUri().toString());
					PrefUtils.putString("S_granted_storage_volumes", StringMapCodec.serialize(grantedStore));
				}
			} else {
				Logger.warn(this, "User's selection wasn't a storage root.");
			}
		} else {
			Logger.warn(this, "User canceled the storage permission request.");
		}
		//Wake any waiting threads.
		synchronized(this){notify();}
	}

	@Override
	protected InputButtons.Error listFiles(String path, ArrayList<FileEvents.FileEntry> outputList) {
		if ("/".equals(path)) {
			for (String volume : rootVolumes.keySet()) {
				EnumSet<InputButtons.FileAttribute> flags = EnumSet.of(InputButtons.FileAttribute.thinFileDirectory);

				// Seconds since the epoch, truncated to an int.
				int time = (int) (System.currentTimeMillis() / 1000);

				int size = 0;
				if (rootVolumes.get(volume) != null) {

					DocumentFile documentFile = rootVolumes.get(volume);
					size = (int)documentFile.length();
					// A lastModified of 0 (unknown) falls back to the current time.
					time = (int)((documentFile.lastModified() > 0 ? documentFile.lastModified() : System.currentTimeMillis()) / 1000);

					if (documentFile.canRead()) {
						flags.add(InputButtons.FileAttribute.thinFileRead);
					}
					if (documentFile.canWrite()) {
						flags.add(InputButtons.FileAttribute.thinFileWrite);
					}
				}
				outputList.add(new FileEvents.FileEntry(volume, flags, size, time));
			}

			return InputButtons.Error.ENONE;
		} else {
			//Make sure the path is appropriately contained in a volume.
			String[] path_elements = path.split("/");
			// "/vol/dir" splits into "", "vol" and "dir", so the volume is the first non-empty
			// element. A bare "vol" splits to one element and gives ENOENT.
			if(path_elements.length > 1) {
				String volume = path_elements[0].isEmpty() ? path_elements[1] : path_elements[0];
				if(rootVolumes.containsKey(volume)) {
					if (rootVolumes.get(volume) == null) {
						// Requests a grant and blocks until handleGrantResult notifies. If the
						// volume is still ungranted afterwards, access is refused.
						grantRequests.fire(volume);
						synchronized (this) {
							try {
								wait();
							} catch (InterruptedException e) {
								Logger.warn(this, "Exception while waiting on storage permission: " + e.getMessage());
							}
						}
						if (rootVolumes.get(volume) == null) {
							return InputButtons.Error.EACCES;
						}
					}
					return listDirectory(new PathResolver(path), outputList);
				} else {
					return InputButtons.Error.ENOENT;
				}
			}
		}
		return InputButtons.Error.ENOENT;
	}

	@Override
	protected InputButtons.Error readFile(String path, int offset, int requested, Box<byte[]> out) throws IOException {
		DocumentFile file = new PathResolver(path).file;

		FileInputStream stream = (FileInputStream) context.getContentResolver().openInputStream(file.getUri());
		FileChannel fileChannel = stream.getChannel();

		try {
			// Example: size 100, offset 90, requested 20 reads 10 bytes. An offset past the end
			// reads 0 bytes.
			long available = Math.max(0L, fileChannel.size() - offset);
			int length = (int) Math.max(0L, Math.min(requested, available));
			byte[] buffer = new byte[length];
			int actualSize = fileChannel.read(ByteBuffer.wrap(buffer), offset);
			out.set(length > 0 && length > actualSize ? ByteConstants.slice(buffer, 0, Math.max(actualSize, 0) - 1) : buffer);
		} finally {
			stream.close();
		}
		return InputButtons.Error.ENONE;
	}

	@Override
	protected InputButtons.Error makeDirectory(String path) {
		PathResolver resolver = new PathResolver(path);
		if(resolver.file.createDirectory(resolver.fileName) == null) {
			return InputButtons.Error.EPERM;
		} else {

			return InputButtons.Error.ENONE;
		}
	}

	@Override
	protected InputButtons.Error writeFile(String path,Integer offset,byte[] data) throws IOException{
		PathResolver resolver = new PathResolver(path);

		DocumentFile file = null;
		// If the resolver stops at a directory, a new file named after the last path element is
		// created in it.
		if(resolver.isDir) {
			file = resolver.file.createFile("application/octet-stream", resolver.fileName);
			if(file == null) {
				Logger.warn(this, "Could not create " + path + " (reason unknown)");
				return InputButtons.Error.EIO;
			}
		} else if(resolver.isRegularFile) {
			file = resolver.file;
		} else {
			return InputButtons.Error.ENOENT;
		}

		FileOutputStream stream = (FileOutputStream) context.getContentResolver().openOutputStream(file.getUri(), "rw");
		FileChannel fileChannel = stream.getChannel();

		try {
			// Writes at the offset without truncating, so bytes past the written range are kept.
			fileChannel.write(ByteBuffer.wrap(data), offset);
		} finally {
			stream.close();
		}

		return InputButtons.Error.ENONE;
	}

	@Override
	protected InputButtons.Error renameFile(String path,String newName){
		PathResolver resolver = new PathResolver(path);
		if(resolver.fileName.equals(resolver.file.getName()) && resolver.file.renameTo(newName)) {
			return InputButtons.Error.ENONE;
		} else {
			Logger.warn(this, "Could not rename " + path + " to " + newName + " (reason unknown)");
			return InputButtons.Error.EIO;
		}
	}

	@Override
	protected InputButtons.Error truncateFile(String path,Integer size)throws IOException{
		PathResolver resolver = new PathResolver(path);

		FileOutputStream stream = (FileOutputStream) context.getContentResolver().openOutputStream(resolver.file.getUri(), "rw");
		FileChannel fileChannel = stream.getChannel();

		try {
			fileChannel.truncate(size);
		} finally {
			fileChannel.close();
		}

		return InputButtons.Error.ENONE;
	}

	private InputButtons.Error listDirectory(PathResolver resolver, ArrayList<FileEvents.FileEntry> outputList) {
		// Flags come from the document's own read, write and directory checks; times are in
		// seconds.
		DocumentFile[] files = resolver.file.listFiles();
		for(DocumentFile file : files) {
			String name = file.getName();
			EnumSet<InputButtons.FileAttribute> flags = EnumSet.noneOf(InputButtons.FileAttribute.class);
			Integer size = (int) file.length();
			Integer time = (int) (file.lastModified() / 1000);

			if (file.canRead()) {
				flags.add(InputButtons.FileAttribute.thinFileRead);
			}
			if (file.canWrite()) {
				flags.add(InputButtons.FileAttribute.thinFileWrite);
			}

			if(file.isDirectory()) {
				flags.add(InputButtons.FileAttribute.thinFileDirectory);
			}
			outputList.add(new FileEvents.FileEntry(name, flags, size, time));
		}
		return InputButtons.Error.ENONE;
	}

	/**
	 * Maps a slash path onto granted document trees. The first non-empty element names the volume.
	 */
	private class PathResolver {
		public String fileName;
		public DocumentFile file;
		public boolean isDir;
		public boolean isRegularFile;

		/**
		 * Path elements that are not found are skipped, so file ends at the deepest existing
		 * match. Example: "/vol/a/missing" gives file a and fileName "missing".
		 */
		public PathResolver(String path) {
			String[] path_elements = path.split("/");
			fileName = path_elements[path_elements.length - 1];
			for(String pathElement : path_elements) {
				if(file == null) {
					if(!pathElement.isEmpty()) {
						file = rootVolumes.get(pathElement);
					}
				} else {
					DocumentFile next = file.findFile(pathElement);
					if(next != null) {
						file = next;
					}
				}
			}
			isDir = (file != null && file.isDirectory());
			// True only when the last path element itself was found and is a file.
			isRegularFile = (file != null && file.isFile() && fileName.equals(file.getName()));
		}
	}
}
