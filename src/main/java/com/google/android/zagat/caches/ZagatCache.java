package com.google.android.zagat.caches;

import android.text.format.DateUtils;

import com.lorretor.android.util.StringUtils;
import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.model.ArticleObject;
import com.google.android.zagat.model.CacheEntryObject;
import com.google.android.zagat.model.ListObject;
import com.google.android.zagat.model.PlaceObject;
import com.google.android.zagat.model.TaggableObject;
import com.google.android.zagat.model.VideoArticleObject;
import com.google.android.zagat.utils.Equality;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds places, articles, videos and lists in memory, one LinkedList per type ordered oldest-added
 * first. Each type also has a table of Entry records keyed by id, recording when the entry was
 * made and whether the object is in the list. A single background thread writes objects and tables
 * to files.
 */
public class ZagatCache {
	
	static ZagatCache mInstance;
	
	/**
	 * purge drops entries whose age is strictly greater than this. An entry exactly one day old is
	 * kept.
	 */
	static final long CACHE_TIME = DateUtils.DAY_IN_MILLIS;
    static final long PURGE_TIME = DateUtils.HOUR_IN_MILLIS;
    
    /**
     * When a list reaches its cap, addObject first moves up to 20 of the oldest objects out of
     * memory. Their entries and files stay, so they can be reloaded.
     */
    static final int PLACES_CAP = 150;
    static final int ARTICLES_CAP = 100;
    static final int VIDEOS_CAP = 100;
    
    final LinkedList<PlaceObject> mPlaces = new LinkedList<PlaceObject>();
	final LinkedList<ArticleObject> mArticles = new LinkedList<ArticleObject>();
	final LinkedList<VideoArticleObject> mVideos = new LinkedList<VideoArticleObject>();
	final LinkedList<ListObject> mLists = new LinkedList<ListObject>();
	
	final NamedTreeMap<String, Entry> mPlacesTable = new NamedTreeMap<String, Entry>("mPlacesTable");
	final NamedTreeMap<String, Entry> mArticlesTable = new NamedTreeMap<String, Entry>("mArticlesTable");
	final NamedTreeMap<String, Entry> mVideosTable = new NamedTreeMap<String, Entry>("mVideosTable");
	final NamedTreeMap<String, Entry> mListsTable = new NamedTreeMap<String, Entry>("mListsTable");
		
	final TimerTask PURGE_TASK = new TimerTask(){
		@Override
		public void run() {
		    purge();
		}			
	};
    
    /**
	 * A queue that checks whether an equal SaveOperation is already waiting before adding one.
	 * Two operations are equal when their keys match, unless the queued one carries a different non-null extra.
	 * @return <code>false</code> if an equal SaveOperation (<em>not</em> necessarily the same object reference) is already queued.
	 **/
	final BlockingQueue<SaveOperation> mSaveQueue = new LinkedBlockingQueue<SaveOperation>(){

		// Only add is checked for duplicates; offer and put go straight to the queue.
		@Override
		public boolean add(SaveOperation object)
		{
			if (this.contains(object))
				return false;
			return super.add(object);
		}
	};
	
	/**
	* Object that represents a queued up save operation.
	**/
	private class SaveOperation
	{
		
		/**
		* The name of the cached item being saved.
		**/
		public final String key;
		/**
		* The item being cached.
		**/
		public final Object ref;
		/**
		* The directory the item is saved into; <code>null</code> saves it directly in the files directory.
		**/
		public final Object extra;
		
		/**
		* Sole class constructor.
		* @param pKey The name of the cached item being saved.
		* @param pObject The item being cached.
		* @param pExtra The directory the item is saved into.
		**/
		public SaveOperation(String pKey, Object pObject, Object pExtra)
		{
			key = new String(pKey);
			ref = pObject;
			extra = pExtra;
		}
		
		/**
		* Two SaveOperation objects are the same if their keys match and the other one's extra, when set, matches too.
		*/
		public boolean equals(Object object)
		{
			boolean equals = false;
			if (object instanceof SaveOperation && (object == this || ((SaveOperation)object).key.equals(this.key)))
			{
				equals = true;
				// contains calls the argument's equals with each queued item. A queued operation
				// with a null extra therefore matches any operation with the same key.
				if(((SaveOperation)object).extra != null && !((SaveOperation)object).extra.equals(extra))
					equals = false;
			}
			return equals;
		}
		
	}
	
	/**
	 * The name is the subdirectory that object files are saved under, and the suffix of the
	 * "table_" file the table is written to.
	 */
	static class NamedTreeMap<K,V> extends TreeMap<K,V>
	{
		String name;
		
		public NamedTreeMap(String name){
			this.name = name;
		}
		
		public String getName(){
			return name;
		}
	}
	
	/**
	 * time is set once, when the Entry is made, and is the age purge measures. in_mem says whether
	 * the object is currently in the matching list, so it is not saved: a loaded entry starts out of
	 * memory. Equality is by id only.
	 */
	static class Entry implements java.io.Serializable
    {
    	
    	public Entry(){
    		time = Calendar.getInstance().getTimeInMillis();
    	}
    	
    	public Entry(String pId){
    		id = new String(pId);
    		time = Calendar.getInstance().getTimeInMillis();
    	}
    	
    	public Entry(String pId, boolean pIn_memory){
    		id = new String(pId);
    		in_mem = pIn_memory;
    		time = Calendar.getInstance().getTimeInMillis();
    	}
    	
		String id;
		long time;
		transient boolean in_mem;
		
    	public boolean equals(Object object)
		{
			boolean equals = false;
			if (object instanceof Entry && (object == this || ((Entry)object).id.equals(this.id)))
			{
				equals = true;
			}
			return equals;
		}
    }
	
	private ZagatCache(){
		loadTables();
	}
	
	Thread mDiskOperationThread;
	
	/**
	 * Creates the single consumer of mSaveQueue at most once. It runs forever, so operations are
	 * written one at a time, in queue order.
	 */
	private synchronized void startSaveThread()
	{
		if (mDiskOperationThread == null)
		{
			//create the disk operation thread object
			mDiskOperationThread = new Thread("mDiskOperationThread")
			{
				@Override
				public synchronized void run()
				{
					while (true)
					{	
						SaveOperation op = null;
						//wait for an item to appear on the queue
						try
						{
							// take blocks until an operation arrives. An interrupt leaves op null
							// and the loop waits again.
							op = mSaveQueue.take();
						}
						catch (InterruptedException e){}	//swallowed intentionally
						//if an item appears
						if (op != null)
						{							
							// Object saves carry the table name as extra and go into that
							// subdirectory. Table saves carry null and go directly into the files
							// directory.
							save(((String)op.extra), op.key, op.ref);
						}
					}
				}
			};
			//start the disk operation thread
			mDiskOperationThread.start();
		}
	}
	
	
	/**
	 * Runs one purge on a new thread; nothing here repeats it.
	 */
	public synchronized void startPurgeTask(){

		//run the cache purging logic once in the background
		Thread thread = new Thread(){
				@Override
				public void run() {
				    purge();
				}
		};
		thread.start();
	}
	
	/**
	 * Not synchronized. The first call reads the tables from disk and starts the writer thread.
	 */
	public static ZagatCache getInstance(){
		if (mInstance == null){
			mInstance = new ZagatCache();
			mInstance.startSaveThread();
		}
		
		return mInstance;
	}
	
	/*
	 * returns the object id=cacheItem.id and type=cacheItem.type
	 */
	public TaggableObject getObject(CacheEntryObject cacheItem){
		return getObject(cacheItem.getId(), cacheItem.getType());
	}
	
	/**
	 * New objects go to the tail of the list, so the head is always the oldest added. The object
	 * save is queued before the table save, so the writer thread handles it first.
	 */
	public synchronized void addObject(TaggableObject object){
		if (!isCached(object)){
			Entry e = new Entry(object.getId(),true);
			List<TaggableObject> list = getList(object);
			NamedTreeMap<String, Entry> table = getTable(object);
			
			int limit = getCap(object);
			
			// Example: with 150 places cached, the 20 oldest leave memory, leaving 130, and the
			// new place makes 131.
			if (list.size() >= limit){
				pushLRU(table,list,20);
			}
			
			list.add(object);
			
			mSaveQueue.add(new SaveOperation(object.getId(),object,table.getName()));
			
			table.put(e.id,e);
			
			mSaveQueue.add(new SaveOperation("table_"+table.getName(),table,null));
		} else {
			// A cached object is replaced only when the cached copy lacks details and the new one
			// has them. Otherwise the call does nothing.
			TaggableObject temp = getObject(object.getId(),object.getType());
			
			if (!temp.hasDetails() && object.hasDetails()){
				// The new Entry carries a fresh time, so the purge age restarts on replacement.
				Entry e = new Entry(object.getId(),true);
				List<TaggableObject> list = getList(object);
				NamedTreeMap<String, Entry> table = getTable(object);
				
				remove(table,list,e);//if you call this first it won't add duplicate objects
				list.add(object);
		
				mSaveQueue.add(new SaveOperation(object.getId(),object,table.getName()));
			
				table.put(e.id,e);
			
				mSaveQueue.add(new SaveOperation("table_"+table.getName(),table,null));
			}
		}
	}
	
	/**
	 * With a non-empty type this never returns null. If the id isn't cached, or any lookup or read
	 * fails, it returns a blank instance for the type. A null or empty type returns null.
	 */
	public synchronized TaggableObject getObject(String cacheId, String type){
		TaggableObject object = null;
		
		if (StringUtils.stringNotNullOrEmpty(type)){
			object = getNewInstanceForType(type, cacheId);
			
			NamedTreeMap<String, Entry> table = getTable(type);
			List<TaggableObject> list = getList(type);
							
			try {
			
				Entry e = table.get(cacheId);
					
				if (e != null){
						
					if (e.in_mem){
						// LinkedList.indexOf calls the probe's equals on each element, which is
						// what lets the TaggableEquality probe match by id. A miss gives -1, get
						// throws, and the placeholder is kept.
						int index = list.indexOf(new TaggableEquality(cacheId));
						object = list.get(index);
					} else {
						// Reading from disk also appends the object to the list and marks its
						// entry as in memory.
						TaggableObject loaded = (TaggableObject)loadFromDisk(table,list,cacheId);
						if (loaded != null)
							object = loaded;
					}
				}
			} catch (Throwable t){}
		}
		
		return object;
	}
	
	public boolean isCached(CacheEntryObject object){
		return isCached(object.getId(),object.getType());
	}
	
	public synchronized boolean isCached(String id, String type){
		boolean cached = false;
		NamedTreeMap<String, Entry> table = getTable(type);
		
		Entry e = table.get(id);
			
		if (e!=null){
			cached = true;
		}
		
		return cached;
	}
	
	/**
	 * Checks run video, list, article, in that order. Anything else is looked up as a place.
	 */
	public boolean isCached(TaggableObject object){
		return (object instanceof VideoArticleObject ? isCached(object.getId(), "video") : (object instanceof ListObject ? isCached(object.getId(), "list") : (object instanceof ArticleObject ? isCached(object.getId(), "article") : isCached(object.getId(), "place"))));
	}
	
	/**
	 * Counts as missing unless the object getObject returns has a non-empty header.
	 */
	public boolean isMissingData(String id, String type){
		boolean missing_data = true;
		
		TaggableObject obj = getObject(id,type);
		if (obj!=null){
			if (StringUtils.stringNotNullOrEmpty(obj.getHeader())){
				missing_data = false;
			}
		}
		
		return missing_data;
	}
	
	/**
	 * Any type other than place, video or article yields a ListObject.
	 */
	TaggableObject getNewInstanceForType(String type, String id){
		TaggableObject object = new ListObject(id,type);
		
		if (type.equals("place")){
			object = new PlaceObject(id,type);
		} else if (type.equals("video")){
			object = new VideoArticleObject(id,type);
		} else if (type.equals("article")){
			object = new ArticleObject(id,type);
		}
		
		return object;
	}
	
	/**
	 * On any failure, including no file or unreadable data, returns an empty table named after the
	 * key.
	 */
	NamedTreeMap<String, Entry> load(String key){
		NamedTreeMap<String, Entry> table = new NamedTreeMap<String, Entry>(key);
		
		try{
			//load the hash map of list items
			FileInputStream in = ZagatApplication.getApplication().openFileInput("table_"+key);
			ObjectInputStream objectIn = new ObjectInputStream(in);
			table = (NamedTreeMap<String, Entry>)objectIn.readObject();
		} catch (Throwable t){}
		
		return table;
	}
	
	@SuppressWarnings("unchecked")
	void loadTables(){
		// clear and putAll keep the final field maps and their names. Only the entries come from
		// disk.
		mPlacesTable.clear();
		mPlacesTable.putAll(load("mPlacesTable"));
		
		mArticlesTable.clear();
		mArticlesTable.putAll(load("mArticlesTable"));
		
		mVideosTable.clear();
		mVideosTable.putAll(load("mVideosTable"));
		
		mListsTable.clear();
		mListsTable.putAll(load("mListsTable"));
	}
	
	void saveTables(){
		save(null,"table_mPlacesTable",mPlacesTable);
		save(null,"table_mArticlesTable",mArticlesTable);
		save(null,"table_mVideosTable",mVideosTable);
		save(null,"table_mListsTable",mListsTable);
	}
	
	/**
	 * Linear search; returns null when no entry has the id.
	 */
	Entry get(List<Entry> list, String id){
		Entry e = null;
		
		for (int i=0; i < list.size(); i++){
			e = list.get(i);
			if (e.id.equals(id)){
				break;
			}
			e = null;
		}
		
		return e;
	}
	
	/**
	 * This is called from getObject. When an item is "loaded" from
	 * disk it is also "pushed" to memory. This means it is added to
	 * the list of objects in memory and marked in the memory tracking
	 * object as being in memory. If the item is never loaded then it
	 * technically doesn't need to exist in memory.
	 **/
	Object loadFromDisk(NamedTreeMap<String, Entry> table, List list, String id)
	{	
		TaggableObject state = null;
		
		// Object files live at <files dir>/<table name>/<id>. Returns null if the directory or
		// file is missing or the read fails.
		File file = new File(ZagatApplication.getApplication().getFilesDir(),table.getName());
		if (file.exists()){
			File ref = new File(file, id);
			try {
				FileInputStream in = new FileInputStream(ref);
				ObjectInputStream objectIn = new ObjectInputStream(in);
				state = (TaggableObject)objectIn.readObject();
				
				table.get(state.getId()).in_mem=true;
				list.add(state);
				
				in.close();
			} catch (Throwable t){}
		}
		return state;
	}
	
	/**
	 * Evicts from the head, which holds the oldest added. Entries and files are kept, with in_mem
	 * cleared. Example: a list of 150 asked for 20 loses 20, a list of 30 loses 15, and a list of
	 * 1 loses none.
	 */
	void pushLRU(TreeMap<String,Entry> table, List list, int numberToPurge){
		
		//never purge more than half
		if (numberToPurge > list.size()/2){
			numberToPurge = list.size()/2;
		}
		
		TaggableObject t;
		
		for (int i=0; i < numberToPurge; i++){
			try {
				t = (TaggableObject)list.remove(0);
				table.get(t.getId()).in_mem = false;
			}
			catch (NullPointerException e)
			{
				//the object may have no entry in the table
			}
		}
	}
	
	/**
	 * Drops the entry and the in-memory object and queues a table save. The object's file on disk
	 * is left in place.
	 */
	void remove(NamedTreeMap<String,Entry> table,List<TaggableObject> list, Entry e){
		
		table.remove(e.id);
		
		TaggableObject t = null;
			
		try{
			int i = list.indexOf(new TaggableEquality(e.id));
			t = list.get(i);
		} catch (Throwable th){
			t = null;
		}

		if (t!=null){
			list.remove(t);
		}
		
		mSaveQueue.add(new SaveOperation("table_"+table.getName(),table,null));
	}
	
	/**
	 * Does nothing if the table directory is missing. A failed delete is ignored.
	 */
	void deleteFile(String table, String id){
		File file = new File(ZagatApplication.getApplication().getFilesDir(),table);
		
		if (file.exists()){
			File ref = new File(file, id);
		    ref.delete();
		}
	}
	
	/**
	 * A null or blank table writes the file directly in the files directory. Every error is
	 * swallowed.
	 */
	synchronized void save(String table, String id, Object ref){
		
		try {
			
			File file = ZagatApplication.getApplication().getFilesDir();
			
			if (!(table == null || table.trim().length() <= 0)){
				file = new File(file,table);
				if (!file.exists()){
					file.mkdir();
				}
			}
			
			file = new File(file, id);
		
			FileOutputStream out = new FileOutputStream(file);
			ObjectOutputStream objectOut = new ObjectOutputStream(out);

			objectOut.writeObject(ref);
			objectOut.close();
			
		} catch (Throwable e){}
	}
	
	/**
	 * "list" and any unknown type get ARTICLES_CAP.
	 */
	int getCap(String type){
		int limit = ARTICLES_CAP;
		if (type.equals("place")){
			limit = PLACES_CAP;
		} else if (type.equals("video")){
			limit = VIDEOS_CAP;
		} else if (type.equals("article")){
			limit = ARTICLES_CAP;
		}
		
		return limit;
	}
	
	/**
	 * Anything that isn't a video, list or article gets PLACES_CAP.
	 */
	int getCap(TaggableObject object){
		int limit = PLACES_CAP;
		if (object instanceof VideoArticleObject){
			limit = VIDEOS_CAP;
		} else if (object instanceof ListObject){
			limit = ARTICLES_CAP;
		} else if (object instanceof ArticleObject){
			limit = ARTICLES_CAP;
		}
		
		return limit;
	}
	
	/**
	 * Unknown types map to the lists table, whereas getTable(TaggableObject) defaults to the
	 * places table.
	 */
	NamedTreeMap<String, Entry> getTable(String type){
		NamedTreeMap<String, Entry> table = mListsTable;
		
		if (type.equals("place")){
			table = mPlacesTable;
		} else if (type.equals("video")){
			table = mVideosTable;
		} else if (type.equals("article")){
			table = mArticlesTable;
		}
		
		return table;
	}
	
	NamedTreeMap<String, Entry> getTable(TaggableObject object){
		NamedTreeMap<String, Entry> table = mPlacesTable;
		if (object instanceof VideoArticleObject){
			table = mVideosTable;
		} else if (object instanceof ListObject){
			table = mListsTable;
		} else if (object instanceof ArticleObject){
			table = mArticlesTable;
		}
		
		return table;
	}
	
	@SuppressWarnings("unchecked")
	List getList(String type){
		List list = mLists;
		
		if (type.equals("place")){
			list = mPlaces;
		} else if (type.equals("video")){
			list = mVideos;
		} else if (type.equals("article")){
			list = mArticles;
		}
		
		return list;
	}
	
	/**
	 * Returns null for any object that isn't one of the four types.
	 */
	List getList(TaggableObject object){
		List list = null;
		if (object instanceof PlaceObject){
			list = mPlaces;
		} else if (object instanceof VideoArticleObject){
			list = mVideos;
		} else if (object instanceof ListObject){
			list = mLists;
		} else if (object instanceof ArticleObject){
			list = mArticles;
		}
		
		return list;
	}
	
	/**
	 * One timestamp for all four tables, so they share the same cutoff.
	 */
	public synchronized void purge(){
		long curTime = Calendar.getInstance().getTimeInMillis();
		
		purge(mPlacesTable,mPlaces,curTime);
		purge(mArticlesTable,mArticles,curTime);
		purge(mVideosTable,mVideos,curTime);
		purge(mListsTable,mLists,curTime);
	}
	
	@SuppressWarnings("unchecked")
	void removeFromCache(LinkedList list, String id){
	
		TaggableObject obj = null;
		
		try{
			obj = (TaggableObject)list.get(list.indexOf(new TaggableEquality(id)));
		} catch (Throwable t){
			obj = null;
		}
			
		if (obj!=null){
			list.remove(obj);
			// The table name is the subdirectory the object's file was saved under.
			deleteFile(getTable(obj).getName(),id);
		}
	}
	
	/**
	 * Entries leave through the iterator to avoid a ConcurrentModificationException on the
	 * TreeMap. Example: an entry made 25 hours ago is removed. removeFromCache deletes a file only
	 * when the object is found in the list.
	 */
	void purge(NamedTreeMap<String,Entry> table,LinkedList list, long curTime){	
		
		String key;
		Entry e;
		Set<String> keys = table.keySet();
		Iterator<String> it = keys.iterator();
		
		while (it.hasNext()){
			key = it.next();
			e = table.get(key);
			
			if ((curTime - e.time) > CACHE_TIME){
				it.remove();
				//drop it from memory and delete its file
				removeFromCache(list,e.id);
			}
		}
		
		// Queued even when nothing was removed.
		mSaveQueue.add(new SaveOperation("table_"+table.getName(),table,null));
	}
	
	/**
	 * Probe for List.indexOf that matches any TaggableObject whose id equals getParams()[0].
	 */
	class TaggableEquality extends Equality
	{

		public TaggableEquality(String id)
		{
			super(id);
		}
		
		public boolean equals(Object t)
		{
			boolean equals = false;
			if (t instanceof TaggableObject && (((TaggableObject)t).getId().equals(getParams()[0])))
			{
				equals = true;
			}
			return equals;
		}
		
	}
	
}
