/*
 * Extracts the zip at _zipFile into _location. Names are joined by plain string concatenation, so
 * _location must end with a separator. The constructor creates the target folder. unzip walks the
 * entries and reports progress to each registered listener. It refuses entries whose path resolves
 * outside the target and creates folders before writing each file. On any failure it logs the
 * error and deletes the archive.
 */
package com.lorriza.apph.entities;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFactory {
    private String _zipFile;
    private String _location;
    
    private List<ZipClassListener> _listeners = new ArrayList<ZipClassListener>();
    
    public ZipFactory(String zipFile, String location) {

        _zipFile = zipFile;
        _location = location;
        
        // An empty dir name makes _dirChecker create the target folder itself.
        _dirChecker("");
    }
    
    public void unzip() {
    	long totSize = 0;
    	
        try  { 
            FileInputStream fin = new FileInputStream(_zipFile);
            File fZip= new File(_zipFile);
            // A zero-length archive makes the progress division throw, which the catch treats as a
            // failure, deleting the file.
            totSize = fZip.length();
            
            ZipInputStream zin = new ZipInputStream(fin); 
            ZipEntry ze = null; 
            while ((ze = zin.getNextEntry()) != null) { 
            	Log.v("Decompress", "Unzipping " + ze.getName());
            	
            	// The archive's bytes read so far against its length. Progress is offset by 10:
            	// halfway gives 60.
            	int progress = (int)(((100L*fin.getChannel().position())/totSize) + 10L);
            	
            	// Values run from 10 at the start to at most 110 once the whole file has been
            	// read.
            	OnProgress(progress);
            	
                // Checked before anything is written: a name such as ../x resolves above the
                // target and throws, reaching the catch below.
                if (!_isInsideLocation(ze.getName())) {
                    throw new IOException("Zip entry outside target folder: " + ze.getName());
                }
                
                if(ze.isDirectory()) { 
                    _dirChecker(ze.getName()); 
                } else { 
                    // an archive need not hold an entry for each folder
                    new File(_location + ze.getName()).getParentFile().mkdirs();
                    // An existing file with the same name is overwritten.
                    FileOutputStream fout = new FileOutputStream(_location + ze.getName()); 
                    
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    
                    while ((count = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                    
                    fout.close();
                    zin.closeEntry();
                } 

            }

            zin.close();
            
        } catch(Exception e) { 
            Log.e("Decompress", "unzip", e); 
            
            // Every failure, including a rejected entry, deletes the archive, so a retry needs a
            // fresh copy.
            File _f = new File(_zipFile);
            _f.delete();
        } 

    }

    private boolean _isInsideLocation(String name) throws IOException {
        // An empty location resolves against the working directory.
        String base = new File(_location.isEmpty() ? "." : _location).getCanonicalPath();
        String target = new File(_location + name).getCanonicalPath();
        // The trailing separator stops a sibling such as /a/bc from matching base /a/b.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    private void _dirChecker(String dir) { 
        File f = new File(_location + dir); 

        // The result of mkdirs is ignored; a folder that cannot be made shows up later as a failed
        // FileOutputStream.
        if(!f.isDirectory()) {
        	f.mkdirs(); 
        } 
    }
    
    public synchronized void addEventListener(ZipClassListener listener) {
        _listeners.add(listener);
    }

    public synchronized void removeEventListener(ZipClassListener listener)   
    {   
        _listeners.remove(listener);
    }
    
    /**
     * Calls listeners in registration order on the thread running unzip.
     */
    private void OnProgress(int value) {
        Iterator<ZipClassListener> iterator = _listeners.iterator();
        
        while (iterator.hasNext()) {
        	iterator.next().OnProgress(value);
        }
    }
}
