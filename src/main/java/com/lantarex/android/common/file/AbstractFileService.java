/*
 * Connects each file request signal to an abstract operation and returns the outcome through a
 * Box<Error> that the signal supplies. Each of the seven slots unpacks its arguments, calls the
 * matching abstract method and stores that method's result in the error box. Read data comes back
 * through a second box. For read, write and truncate, an IOException is caught and turned into an
 * error code by toErrorCode, so failures reach the caller as values rather than exceptions. Every
 * slot is connected with the hub's default delivery, under the same signal context.
 */
package com.lantarex.android.common.file;

import com.lantarex.android.session.InputButtons.Error;
import com.lantarex.android.session.events.FileEvents;
import com.lantarex.android.session.events.FileEvents.FileEntry;
import com.lantarex.android.util.Logger;
import com.lantarex.android.util2.Box;
import com.lantarex.android.signal.BinarySlot;
import com.lantarex.android.signal.QuaternarySlot;
import com.lantarex.android.signal.QuinarySlot;
import com.lantarex.android.signal.SignalContext;
import com.lantarex.android.signal.SignalHub;
import com.lantarex.android.signal.TernarySlot;

import java.io.IOException;
import java.util.ArrayList;

public abstract class AbstractFileService {
    public AbstractFileService(FileEvents events, SignalContext binder) {
        events.listEvent.connect(binder, new TernarySlot<String,ArrayList<FileEntry>,Box<Error>>() {
            @Override
            public void invoke(String path, ArrayList<FileEntry> entries, Box<Error> error) {
                // The list operation appends entries to the caller's list instead of returning
                // them.
                error.set(listFiles(path, entries));
            }
        }, SignalHub.getDefaultDelivery());
        
        events.readEvent.connect(binder, new QuinarySlot<String,Integer,Integer,Box<byte[]>,Box<Error>>() {
            @Override
            public void invoke(String path, Integer pos, Integer len, Box<byte[]> data, Box<Error> error) {
                try {
                    // readFile fills the data box itself; only the status goes into the error box.
                    error.set(readFile(path, pos, len, data));
                } catch(IOException e) {
                    error.set(toErrorCode(e));
                }
            }
        }, SignalHub.getDefaultDelivery());

        events.makeDirEvent.connect(binder, new BinarySlot<String,Box<Error>>() {
            @Override
            public void invoke(String path, Box<Error> error) {
                // Like delete and rename, this has no exception handling because the abstract
                // method declares no IOException.
                error.set(makeDirectory(path));
            }
        }, SignalHub.getDefaultDelivery());

        events.writeEvent.connect(binder, new QuaternarySlot<String,Integer,byte[],Box<Error>>() {
            @Override
            public void invoke(String path, Integer pos, byte[] data, Box<Error> error) {
                try {
                    error.set(writeFile(path, pos, data));
                } catch(IOException e) {
                    error.set(toErrorCode(e));
                }
            }
        }, SignalHub.getDefaultDelivery());

        events.deleteEvent.connect(binder, new BinarySlot<String,Box<Error>>() {
            @Override
            public void invoke(String path, Box<Error> error) {
                error.set(deleteFile(path));
            }
        }, SignalHub.getDefaultDelivery());

        events.renameEvent.connect(binder, new TernarySlot<String,String,Box<Error>>() {
            @Override
            public void invoke(String path, String name, Box<Error> error) {
                error.set(renameFile(path, name));
            }
        }, SignalHub.getDefaultDelivery());

        events.truncateEvent.connect(binder, new TernarySlot<String,Integer,Box<Error>>() {
            @Override
            public void invoke(String path, Integer len, Box<Error> error) {
                try {
                    error.set(truncateFile(path, len));
                } catch(IOException e) {
                    error.set(toErrorCode(e));
                }
            }
        }, SignalHub.getDefaultDelivery());
    }
    
    /**
     * The exception is logged, then its message is searched for the name of each Error constant,
     * in declaration order, and the first match wins. For example, a message containing "EIO" maps
     * to Error.EIO.
     */
    protected Error toErrorCode(IOException ex) {
        Logger.warn(this, ex);

        final String message = ex.getMessage();
        for (Error value : Error.values()) {
            // A null message skips every constant and falls through to EIO.
            if (message != null && message.contains(value.name()))
                return value;
        }
        
        // EIO is the fallback when no constant name appears in the message.
        return Error.EIO;
    }
    
    protected abstract Error listFiles(String path, ArrayList<FileEntry> entries);
    protected abstract Error deleteFile(String path);
    protected abstract Error readFile(String path, int pos, int len, Box<byte[]> data) throws IOException;
    protected abstract Error makeDirectory(String path);
    protected abstract Error writeFile(String path, Integer pos, byte[] data) throws IOException;
    protected abstract Error renameFile(String path, String name);
    protected abstract Error truncateFile(String path, Integer len) throws IOException;
}
