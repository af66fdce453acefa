/*
 * Keeps an undo history of layer states as a stack of snapshots. A snapshot records either each
 * layer's colour, paint code and chart name, or full copies of every layer plus the selected
 * index. To limit memory, adjustMemory can write the oldest full snapshots to numbered slot
 * directories under the undo cache and drop their in-memory copies. undo pops the newest snapshot
 * and, if it was written out, reads it back from its slot first.
 */
package weldaza.housepainter.paintstudio;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

import weldaza.housepainter.Util;
import weldaza.housepainter.browsesystem.Path;
import weldaza.housepainter.browsesystem.RoomMaker;
import weldaza.housepainter.layers.Layer;

public class UndoStack {

    String tag = "UndoStack";
    /**
     * Bottom holds the oldest snapshot, top the newest.
     */
    Stack<UndoStackEntry> stack = new Stack<UndoStackEntry>();

    public synchronized int size() {
        return stack == null ? 0 : stack.size();
    }

    /**
     * Deletes the whole undo directory and every entry, including those written to disk.
     */
    public synchronized void deleteAllUndos() {
        Log.d(tag, "Delete all Undos");
        File f = new File(Path.Undo());
        RoomMaker.deleteRecursive(f);
        stack.clear();
    }

    String undoPath = Path.externalcachepath + "/undo";

    /**
     * Colour-only snapshots store each layer's colour and, when both are set, its chart name and
     * paint code; null layers leave 0 and null. Full snapshots copy each non-null layer with the
     * Layer copy constructor and keep the selected index. Either way the arrays match allLayers in
     * length.
     */
    public synchronized UndoStackEntry pushQuick(boolean coloursOnly, Layer[] allLayers, int selectedLayer) {
        int arraySize = allLayers.length;
        UndoStackEntry pushed;
        if (coloursOnly) {
            UndoStackEntry ue = new UndoStackEntry();
            ue.coloursOnly = true;
            ue.colours = new int[arraySize];
            ue.chartName = new String[arraySize];
            ue.paintCode = new String[arraySize];

            for (int i = 0; i < arraySize; i++) {
                Layer layer = allLayers[i];
                if (layer != null) {
                    ue.colours[i] = layer.layerColor;
                    if (layer.chartColour != null && layer.colourChartName != null) {
                        ue.chartName[i] = layer.colourChartName;
                        ue.paintCode[i] = layer.chartColour.getCode();
                    }
                }
            }
            pushed = stack.push(ue);
        } else {
            pushed = new UndoStackEntry();
            pushed.entries = new Layer[arraySize];
            for (int i = 0; i < arraySize; i++)
                if (allLayers[i] != null) pushed.entries[i] = new Layer(allLayers[i]);
            pushed.activeLayer = selectedLayer;
            stack.push(pushed);
        }
        return pushed;
    }

    /**
     * For colour-only entries the colour arrays are used, otherwise entries and activeLayer; when
     * onDisk is true the layer copies live in directory slot instead of entries.
     */
    class UndoStackEntry {

        Layer[] entries;
        int[] colours;
        String[] chartName;
        int activeLayer;
        boolean coloursOnly;
        String[] paintCode;
        boolean onDisk;
        int slot;

        /**
         * Random number string shown only in log output; it can repeat between entries.
         */
        public String uid = "" + (int) (Math.random() * 9999);

        /**
         * Colour entries refill their existing arrays from per-layer files, indexes 0 to 19. Layer
         * entries rebuild a 20-element array, loading each saved layer at the studio's image size
         * and leaving missing indexes null. The slot is deleted afterwards.
         */
        void restoreFromDisk(PaintStudio parent) {
            Log.d(tag, "Stack entry exists on disk in slot:" + slot);
            if (coloursOnly) {
                File f = new File(Path.Undo(slot), "colours");
                for (int i = 0; i < 20; i++) {
                    File fcol = new File(Path.Undo(slot)+"/"+"colours/"+i);
                    File fpaint = new File(Path.Undo(slot)+"/"+"paints/"+i);
                    File fchart = new File(Path.Undo(slot)+"/"+"charts/"+i);
                    if (fcol.exists()) colours[i] = RoomMaker.RGBFromFile(fcol.getAbsolutePath());
                    if (fpaint.exists()) paintCode[i] = RoomMaker.nameInTextFile(fpaint.getAbsolutePath());
                    if (fchart.exists()) chartName[i] = RoomMaker.nameInTextFile(fchart.getAbsolutePath());
                }
                if (f.exists()) RoomMaker.deleteRecursive(f);
            } else {
                entries = new Layer[20];
                for (int i = 0; i < entries.length; i++) {
                    File f = new File(Path.Undo(slot) + "/layers/" + i);
                    if (f.exists()) {
                        Layer l = new Layer(f, parent.IMAGE_WIDTH, parent.IMAGE_HEIGHT);
                        entries[i] = l;
                        RoomMaker.deleteRecursive(f);
                    }
                }
            }
            RoomMaker.deleteRecursive(new File(Path.Undo(slot)));
            onDisk = false;
        }

        /**
         * Discards the written-out data without restoring it.
         */
        void clearFromDisk() {
            onDisk = false;
            File f = new File(Path.Undo(slot));
            RoomMaker.deleteRecursive(f);
        }

        /**
         * Writes to the lowest free slot. Layer snapshots save each non-null layer under
         * layers/<index>, then drop the in-memory copies. Colour snapshots are written only when
         * includeColourOnlyLayers is true; otherwise the method returns with onDisk still false
         * and the entry stays in memory.
         */
        void putUndoOntoDisk(boolean includeColourOnlyLayers) throws IOException {
            slot = getLatestFreeUndoNumber();
            File dir = new File(Path.Undo(), "" + slot);
            RoomMaker.deleteRecursive(dir);
            dir.mkdirs();
            if (coloursOnly == false) {
                for (int i = 0; i < entries.length; i++) {
                    Layer l = entries[i];
                    if (l != null) {
                        File layers = new File(dir, "layers");
                        File number = new File(layers, "" + i);
                        l.saveToDirectory(number);
                    }
                }
            } else {
                if (!includeColourOnlyLayers) return;

                File dir2 = new File(Path.Undo(slot));
                RoomMaker.deleteRecursive(dir2);
                dir2.mkdirs();
                File colourdir = new File(Path.Undo(slot), "colours");
                File paintsdir = new File(Path.Undo(slot), "paints");
                File chartsdir = new File(Path.Undo(slot), "charts");
                RoomMaker.deleteRecursive(dir);

                // Each layer index gets three files: its colour, paint code and chart name.
                for (int i = 0; i < colours.length; i++) {
                    File f = new File(colourdir, "" + i);
                    RoomMaker.RGBToFile(colours[i], f.getAbsolutePath());
                    File p = new File(paintsdir, "" + i);
                    RoomMaker.NameToTextFile(p.getAbsolutePath(), paintCode[i]);
                    File c = new File(chartsdir, "" + i);
                    RoomMaker.NameToTextFile(c.getAbsolutePath(), chartName[i]);
                }
            }
            onDisk = true;
            entries = null;
            System.gc();
        }

        public void print() {
            Log.d(tag, "ue:" + uid);
        }
    }

    public void print() {
        Log.d(tag, "Size:" + stack.size());
        for (UndoStackEntry undoStackEntry : stack) {
            undoStackEntry.print();
        }
    }

    /**
     * Returns null when empty; a written-out snapshot is restored before being returned.
     */
    public UndoStackEntry undo(PaintStudio parent) {
        UndoStackEntry ret;
        if (stack.size() == 0) {
            ret = null;
        } else {
            ret = stack.pop();
            if (ret.onDisk) ret.restoreFromDisk(parent);
        }
        return ret;
    }

    /**
     * Probes slot directories from 0 upward and returns the first missing one, e.g. with 0 and 1
     * present it returns 2.
     */
    synchronized int getLatestFreeUndoNumber() {
        int attempt = 0;
        while (true) {
            File f = new File(Path.Undo(attempt));
            if (!f.exists()) {
                return attempt;
            }
            attempt++;
        }
    }

    /**
     * ONDISK_TRIGGER is the entry budget for a forced spill; LOW_MEMORY_TRIGGER is a free-memory
     * floor in kilobytes.
     */
    static final int ONDISK_TRIGGER = 200;
    static final int LOW_MEMORY_TRIGGER = 300;

    synchronized int totalEntriesInRam() {
        int count = 0;
        for (UndoStackEntry e : stack) {
            if (e != null && !e.onDisk) count++;
        }
        return count;
    }

    synchronized int totalEntriesOnDisk() {
        int count = 0;
        for (UndoStackEntry e : stack) {
            if (e != null && e.onDisk) count++;
        }
        return count;
    }

    /**
     * Counts full snapshots still held in memory; adjustMemory uses it for its occasional spill.
     */
    synchronized int totalMemoryLayerEntriesInStack() {
        int count = 0;
        for (UndoStackEntry e : stack) {
            if (e != null && !e.coloursOnly && !e.onDisk) count++;
        }
        return count;
    }

    /**
     * Stack iteration starts at the oldest entry, so this drops the oldest full snapshot and its
     * slot; returning right after remove stops the loop over the changed stack.
     */
    synchronized boolean removeOldestLayerEntry() {
        for (UndoStackEntry e : stack) {
            if (e != null && !e.coloursOnly) {
                if (e.onDisk) e.clearFromDisk();
                stack.remove(e);
                return true;
            }
        }
        return false;
    }

    /**
     * Same as removeOldestLayerEntry, but for colour-only snapshots.
     */
    synchronized boolean removeOldestColourOnlyEntry() {
        for (UndoStackEntry e : stack) {
            if (e != null && e.coloursOnly) {
                if (e.onDisk) e.clearFromDisk();
                stack.remove(e);
                return true;
            }
        }
        return false;
    }

    synchronized int totalLayerEntries() {
        int count = 0;
        for (UndoStackEntry e : stack) {
            if (e != null && !e.coloursOnly) count++;
        }
        return count;
    }

    synchronized int totalColourOnlyEntries() {
        int count = 0;
        for (UndoStackEntry e : stack) {
            if (e != null && e.coloursOnly) count++;
        }
        return count;
    }

    synchronized void lowMemoryHazard(PaintStudio parent){
        Log.d(tag,"LOW MEMORY HAZARD. BEEP BEEP");
    }

    /**
     * Below 300 KB free, or when twice the requested size exceeds free memory, up to 200 oldest
     * entries are visited; e.g. needing 4096 KB with 6000 KB free gives 8192 > 6000. Otherwise,
     * with about a one-in-five chance and more than 20 full snapshots in memory, 1 to 4 entries
     * are visited.
     */
    synchronized void adjustMemory(int memoryneeded, PaintStudio parent) throws IOException {
        long freeKb = Util.MemoryAvailableBytes(parent) / 1024;
        int kbneeded = memoryneeded / 1024;
        if (freeKb < LOW_MEMORY_TRIGGER) {
            moveOldestFatEntriesToDisk(ONDISK_TRIGGER);
        } else if (kbneeded * 2 > freeKb) {
            moveOldestFatEntriesToDisk(ONDISK_TRIGGER);
        } else if (Math.random() > .8 && totalMemoryLayerEntriesInStack() > 20) {
            moveOldestFatEntriesToDisk(1 + (int) (Math.random() * 4));
        }
    }

    /**
     * Walks a copy of the stack from the oldest entry, writes full in-memory snapshots to disk,
     * and returns the unused budget. With max 3 and a stack of one colour snapshot then three
     * layer snapshots, two layer snapshots are written, the newest stays in memory, and 0 is
     * returned.
     */
    public synchronized int moveOldestFatEntriesToDisk(int max) throws IOException {
        UndoStackEntry[] turn = new UndoStackEntry[stack.size()];
        stack.toArray(turn);
        Log.d(tag, "move oldest fat entry to disk. size of stack turn array:" + turn.length);
        // every visited entry counts against max, whether or not it is moved
        for (UndoStackEntry e : turn) {
            if (max <= 0) break;
            if (!e.coloursOnly && e.onDisk == false) e.putUndoOntoDisk(false);
            max--;
        }
        return max;
    }
}
