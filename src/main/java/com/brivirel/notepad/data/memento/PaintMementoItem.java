/*
 * Undo entry for the paint layer, holding a pixel buffer and its bounds rectangle. save maps the
 * item file read-write and copies the buffer into it; load maps the file read-only and uses that
 * mapping as the new buffer. Once the data is persisted, release or save may drop the buffer.
 * keepBuffer, set by isReleasable and cleared by getBuffer and load, decides whether save keeps
 * it.
 */
package com.brivirel.notepad.data.memento;

import android.graphics.Rect;

import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.editor.ElementType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class PaintMementoItem extends MementoItem {

    private ByteBuffer buffer;

    private Rect bounds;

    /**
     * While true, save writes the buffer to disk but leaves it in memory.
     */
    private boolean keepBuffer = false;

    /**
     * Becomes true after a save or load succeeds. release drops the buffer only then, so it cannot
     * discard data that was never written.
     */
    private boolean persisted = false;

    public PaintMementoItem() {
        super(ElementType.PAINT);
    }

    public PaintMementoItem(String identifier, String directory) {
        super(ElementType.PAINT, identifier, directory);
    }

    public void setData(ByteBuffer buffer, Rect bounds) {
        this.buffer = buffer;
        this.bounds = bounds;
    }

    public synchronized ByteBuffer getBuffer() {
        this.keepBuffer = false;
        return this.buffer;
    }

    public Rect getBounds() {
        return this.bounds;
    }

    /**
     * Besides answering, this sets keepBuffer so that a later save leaves the buffer in memory.
     * The answer is true only when the buffer is null, which UndoManager takes as the cue to call
     * load.
     */
    @Override
    public synchronized boolean isReleasable() {
        this.keepBuffer = true;
        return this.buffer == null;
    }

    @Override
    public boolean isInMemory() {
        return this.buffer != null;
    }

    @Override
    public void load() {
        try {
            RandomAccessFile file = null;
            FileChannel channel = null;

            try {
                File itemFile = this.getFile();
                if (itemFile == null || !itemFile.exists()) {
                    throw new FileNotFoundException("History file not found" + this.identifier);
                }

                file = new RandomAccessFile(itemFile, "r");
                channel = file.getChannel();
                // Maps the whole file read-only; the mapping stays valid after the channel and
                // file are closed below, and writing to it throws ReadOnlyBufferException.
                buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                synchronized (this) {
                    this.persisted = true;
                    this.keepBuffer = false;
                }
            } catch (Exception e) {
                Logger.error("Memento:PaintMementoItem", e.getMessage(), e);
                throw e;
            } finally {
                if (channel != null) {
                    channel.close();
                }

                if (file != null) {
                    file.close();
                }
            }
        } catch (Throwable throwable) {
            // Rethrows the original exception, checked ones included, without wrapping, because
            // load cannot declare them.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public synchronized void release() {
        if (this.persisted) {
            this.buffer = null;
        }
    }

    @Override
    public void save() {
        try {
            RandomAccessFile file = null;
            FileChannel channel = null;

            try {
                File itemFile = this.getFile();
                // Needs a non-null buffer; SaverThread only calls save on items whose isInMemory
                // is true.
                if (!itemFile.exists()) {
                    itemFile.createNewFile();
                }
                file = new RandomAccessFile(itemFile, "rw");
                channel = file.getChannel();

                // Mapping past the end of the file grows it to buffer.capacity() bytes. The
                // position reset makes put copy from index 0 up to the buffer's limit; for
                // example, a full 4096-byte buffer fills bytes 0 to 4095.
                ByteBuffer memory = channel.map(FileChannel.MapMode.READ_WRITE, 0,
                        this.buffer.capacity());
                ((Buffer) this.buffer).position(0);
                memory.put(this.buffer);

                synchronized (this) {
                    this.persisted = true;
                    // The buffer survives only if isReleasable was called since the last getBuffer
                    // or load.
                    if (!this.keepBuffer) {
                        this.buffer = null;
                    }
                }
            } finally {
                if (channel != null) {
                    channel.close();
                }

                if (file != null) {
                    file.close();
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("mIdentifier: ").append(identifier);
        sb.append(", Rect: ").append(bounds);
        return sb.toString();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
