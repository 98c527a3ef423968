/*
 * Keeps the app's cache directory under a size limit. On creation, on API level 9 and up,
 * checkCache sums the directory recursively on the calling thread, and at or above CACHE_SIZE
 * megabytes reduceCache starts a background thread that deletes the oldest top-level entries until
 * the total falls below half the limit. clearCache instead deletes every top-level entry on its
 * own thread; neither thread is kept or joined.
 */
package com.lorretor.android.cache;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lorretor.android.module.FuzzModule;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Stack;

public class CacheModule extends FuzzModule {

    /**
     * Static, so one value applies to every instance; with 10 the trigger is 10 × 1048576 =
     * 10485760 bytes.
     */
    public static int CACHE_SIZE = 10; //default size in megabytes
    /**
     * A long, so MEGABYTE * CACHE_SIZE is computed in long arithmetic without int overflow.
     */
    long MEGABYTE = 1024 * 1024 ;
    
    
    @Override
    public void onCreate(Context c, Bundle b){
        super.onCreate(c, b);
        c.getCacheDir();
        c.getFilesDir();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            checkCache();
        }
    }
    
    public void checkCache(){
        if(dirSize(getContext().getCacheDir()) >= MEGABYTE * CACHE_SIZE){
            reduceCache();
        }
    }
    
    public void clearCache(){
        Thread th = new Thread(){
            @Override
            public void run(){
                File files[] = getContext().getCacheDir().listFiles();
                if(files.length > 0){
                    int i = 0;
                    while(i < files.length){
                        try{
                            // Deletes top-level entries only; File.delete returns false, without
                            // throwing, for a directory that still has contents.
                            files[i].delete();
                        }catch(Throwable t){
                            t.printStackTrace();
                        }
                        i++;
                    }
                }
            }
        };
        th.start();
    }
    
    /**
     * Walks the tree with an explicit stack instead of recursion and adds only file lengths; for
     * example a.bin of 100 bytes plus sub/b.bin of 50 bytes gives 150.
     */
    private static long dirSize(File dir) {

        long result = 0;
        Stack<File> dirlist= new Stack<File>();
        dirlist.clear();

        dirlist.push(dir);

        while(!dirlist.isEmpty()){
            File dirCurrent = dirlist.pop();

            File[] fileList = dirCurrent.listFiles();
            for(int i = 0; i < fileList.length; i++) {

                if(fileList[i].isDirectory())
                    dirlist.push(fileList[i]);
                else
                    result += fileList[i].length();
            }
        }
        return result;
    }

    private void reduceCache(){
        Thread th = new Thread(){
            @Override
            public void run(){
                File files[] = getContext().getCacheDir().listFiles();
                //delete enough files to reduce the cache by 50%, so we aren't performing this a lot
                if(files.length > 0){
                    
                    //sort the list by last modified
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            // Ascending lastModified, so index 0 is the oldest entry and deletion
                            // starts there.
                            return Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
                        }
                    });
                    
                     //delete the oldest files first
                     int i = 0;
                     // Re-measures the whole directory after every deletion. CACHE_SIZE / 2 is
                     // integer division: 10 gives a 5 MB target, 11 also gives 5, and 1 gives 0,
                     // which no size goes below, so every entry is deleted.
                     while(dirSize(getContext().getCacheDir()) >= (MEGABYTE * (CACHE_SIZE / 2)) && i < files.length){
                         try{
                             files[i].delete();
                         }catch(Throwable t){
                             t.printStackTrace();
                         }
                         i++;
                     }
                }
            }
        };
        th.start();
    }
}
