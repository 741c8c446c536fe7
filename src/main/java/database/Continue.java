/*
 * Saves one Manga object with Java serialization into two files, manga.dat and manga_op.dat, in
 * the app's private "continue" directory. save writes the same object to both files.
 * loadMangaContinue and loadMangaOnPause each read one file back. deleteMangaOnPause removes only
 * manga_op.dat, so the continue copy stays after the on-pause copy is cleared. Both loaders return
 * null when their file is missing or reading fails. writeObject needs the Manga graph to be
 * Serializable.
 */
package database;

import android.content.Context;

import data.Manga;

import helper.TimerHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Continue {
    private static final String TAG = Continue.class.getSimpleName();
    
    /**
     * Both files sit in the same directory. Only save writes them, and only the on-pause file can
     * be removed on its own.
     */
    private File mhMangaFileContinue;
    private File mhMangaFileOnPause;

    
    public Continue(Context hContext){
        // getDir creates the directory if it does not exist yet.
        File hMangaDirContinue = hContext.getDir("continue",Context.MODE_PRIVATE);
        this.mhMangaFileContinue = new File(hMangaDirContinue, "manga.dat");
        this.mhMangaFileOnPause = new File(hMangaDirContinue, "manga_op.dat");
    }
    
    
    /**
     * Each file is deleted and recreated before writing, so an old record is replaced rather than
     * appended to. Any exception stops the remaining writes: a failure on manga.dat means
     * manga_op.dat is never touched. The finally block closes both streams, which flushes the
     * buffered bytes to disk. 49152 is only the buffer size in bytes.
     */
    public void save(Manga hManga){
        long lTimerId = TimerHelper.start();
        
        ObjectOutputStream hOutMangaContinue = null;
        ObjectOutputStream hOutMangaOnPause = null;
        try {
            this.mhMangaFileContinue.delete();
            this.mhMangaFileContinue.createNewFile();
            hOutMangaContinue = new ObjectOutputStream(
                    new BufferedOutputStream(new FileOutputStream(this.mhMangaFileContinue), 49152));
            hOutMangaContinue.writeObject(hManga);
            
            this.mhMangaFileOnPause.delete();
            this.mhMangaFileOnPause.createNewFile();
            hOutMangaOnPause = new ObjectOutputStream(
                    new BufferedOutputStream(new FileOutputStream(this.mhMangaFileOnPause), 49152));
            hOutMangaOnPause.writeObject(hManga);
        } catch (Exception e) {
        } finally {
            // The streams are closed one at a time, each in its own try, so a failure closing the
            // first still lets the second close.
            if (hOutMangaContinue != null){
                try {
                    hOutMangaContinue.close();
                } catch (Exception e) {
                }
            }
            if (hOutMangaOnPause != null){
                try {
                    hOutMangaOnPause.close();
                } catch (Exception e) {
                }
            }
        }

        TimerHelper.stop(lTimerId, TAG, "Save manga files");
    }
    
    /**
     * Returns null at once, without timing, when manga.dat does not exist. It also returns null
     * when opening, reading or the cast to Manga throws, because that exception is caught here.
     */
    public Manga loadMangaContinue() {
        Manga hManga = null;
        
        if (!this.mhMangaFileContinue.exists()){
            return hManga;
        }
        
        long lTimerId = TimerHelper.start();
        ObjectInputStream hIn = null;
        try {
            hIn = new ObjectInputStream(
                    new BufferedInputStream(new FileInputStream(this.mhMangaFileContinue), 8192));
            hManga = (Manga) hIn.readObject(); 
        } catch (Exception e) {
        } finally {
            if (hIn != null){
                try {
                    hIn.close();
                } catch (Exception e) {
                }
            }
            
        }
        
        TimerHelper.stop(lTimerId, TAG, "Load manga");
        return hManga;
    }

    /**
     * Works like loadMangaContinue but reads manga_op.dat. After deleteMangaOnPause it returns
     * null until the next save.
     */
    public Manga loadMangaOnPause() {
        Manga hManga = null;
        if (!this.mhMangaFileOnPause.exists()){
            return hManga;
        }

        long lTimerId = TimerHelper.start();
        ObjectInputStream hIn = null;
        try {
            hIn = new ObjectInputStream(
                    new BufferedInputStream(new FileInputStream(this.mhMangaFileOnPause), 8192));
            hManga = (Manga) hIn.readObject(); 
        } catch (Exception e) {
        } finally {
            if (hIn != null){
                try {
                    hIn.close();
                } catch (Exception e) {
                }
            }
        }

        TimerHelper.stop(lTimerId, TAG, "Load manga");
        return hManga;
    }
    
    public void deleteMangaOnPause(){
        if (this.mhMangaFileOnPause.exists()){
            this.mhMangaFileOnPause.delete();
        }
    }
}
