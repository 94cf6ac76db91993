/*
 * Disk-backed key/value byte store that appends records into fixed-size page files (name_N) and
 * keeps a sorted index from key hash to a packed page/offset/length, saved in name_index. load
 * must run first: it reads the index, creates the current page and drops entries for the page
 * about to be rewritten. put appends to the in-memory current page; when it fills, flush saves
 * page and index and moves the cursor to the next page cyclically, with storeType choosing between
 * recycling, refusing data or resetting. get binary-searches the index, loads pages into a small
 * round-robin cache and checks the stored key to reject hash collisions.
 */
package com.talrizo.core.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

public class LargeFileStore implements DataStore {
	static int ARRAY_STEP = 256;

	/**
	 * An index file claiming more entries than this is treated as corrupt and discarded on load.
	 */
	static int MAX_ENTRIES = 100000;

	class Slice {
		byte[] data;
		int offset;
		int length;
	}

	/**
	 * One page file's bytes in memory; writeOffset is where the next record goes, and saved
	 * carries the save thread's result back to save.
	 */
	class Page {
		short pageNumber;
		byte[] buffer;
		int writeOffset;
		boolean saved;

		Page(short pageNumber) {
			this.pageNumber = pageNumber;
			this.buffer = new byte[pageSize];
		}

		boolean hasRoom(byte[] data) {
			return this.writeOffset + data.length <= this.buffer.length;
		}

		void append(byte[] data) {
			System.arraycopy(data, 0, this.buffer, this.writeOffset, data.length);
			this.writeOffset += data.length;
		}

		/**
		 * Failures are stamped in lastIoErrorTime, which makes getPage skip disk loads for 30
		 * seconds and putById refuse writes for 60.
		 */
		boolean load() {
			try {
				readFile();
				return true;
			} catch (Exception e) {
				log("failed, e=" + e);
				lastIoErrorTime = System.currentTimeMillis();
				return false;
			}
		}

		/**
		 * Reads the file name_pageNumber into the buffer; writeOffset is left alone, since loaded
		 * pages are only read through offsets taken from the index.
		 */
		void readFile() throws Exception {

			RandomAccessFile pageFile2 = null;

			try {
				log("loading " + directory.getAbsolutePath() + "/" + name + "_" + pageNumber);
				File pageFile = new File(directory, name + "_" + pageNumber);
				pageFile2 = new RandomAccessFile(pageFile, "r");
				if (pageFile.exists()) {
					log("file exists");

					pageFile2.read(buffer);
				} else {
					log("file does not exist");
					throw new Exception(directory.getAbsolutePath() + "/" + name + "_" + pageNumber + "does not exist");
				}

				log("done");
			} finally {
				if (pageFile2 != null) {
					try {
						pageFile2.close();
					} catch (Exception e) {
					}
				}

			}
		}

		/**
		 * writeFiles runs on a new thread but join blocks the caller until it ends; an interrupted
		 * wait returns whatever saved holds at that moment.
		 */
		boolean save() {
			saved = false;
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						writeFiles();
						saved = true;
					} catch (Exception e) {
						lastIoErrorTime = System.currentTimeMillis();
						log("Save index file failed, e=" + e.toString());
					}
				}
			};
			thread.start();
			try {
				// 等待保存完成
				thread.join();
			} catch (InterruptedException e) {
			}
			return saved;
		}

		/**
		 * Writes the whole index first, then this page, so both files reflect the state before the
		 * cursor advances.
		 */
		void writeFiles() throws Exception {
			RandomAccessFile indexFile2 = null;
			try {
				log("Saving " + directory.getAbsolutePath() + "/" + name + "_index");
				File indexFile = new File(directory, name + "_index");

				if (indexFile.exists() == false) {
					try {
						File p = indexFile.getParentFile();
						if (p.exists() == false)
							p.mkdirs();
						indexFile.createNewFile();
					} catch (Exception ignoreAndroidError) {
					}
				}

				indexFile2 = new RandomAccessFile(indexFile, "rw");
				indexFile2.setLength(0);

				// Layout: 4-byte start page, 4-byte entry count, then per entry an 8-byte key and
				// an 8-byte packed value, all little-endian via writeInt and writeLong.
				byte[] shortBuffer = new byte[4];
				// Stores the page after this one as the start page, so after a reload writing
				// resumes there; with maxPages 10 and pageCursor 9 it stores 0.
				writeInt(shortBuffer, (pageCursor + 1) % maxPages, 0);
				indexFile2.write(shortBuffer);

				writeInt(shortBuffer, entryCount, 0);
				indexFile2.write(shortBuffer);

				byte[] longBuffer = new byte[8];
				for (int i = 0; i < entryCount; i++) {
					writeLong(longBuffer, keys[i], 0);
					indexFile2.write(longBuffer);
					writeLong(longBuffer, values[i], 0);
					indexFile2.write(longBuffer);
				}

				log("done");

			} finally {
				if (indexFile2 != null) {
					try {
						indexFile2.close();
					} catch (Exception e) {
					}
				}
			}

			RandomAccessFile pageFile2 = null;
			try {
				log("Saving " + directory.getAbsolutePath() + "/" + name + "_" + pageNumber);
				File pageFile = new File(directory, name + "_" + pageNumber);
				if (pageFile.exists() == false) {
					try {
						File p = pageFile.getParentFile();
						if (p.exists() == false)
							p.mkdirs();
						pageFile.createNewFile();
					} catch (Exception ignoreAndroidError) {
					}
				}
				pageFile2 = new RandomAccessFile(pageFile, "rw");

				// The full buffer is written, so every page file is pageSize bytes including the
				// unused tail.
				pageFile2.write(buffer);

				log("done");
			} finally {
				if (pageFile2 != null) {
					try {
						pageFile2.close();
					} catch (Exception e) {
					}
				}
			}

		}

	}

	private short pageCursor;
	/**
	 * How many pages ahead a recycling store frees at a time; capped at maxPages/2 by the
	 * constructor.
	 */
	int cleanupCount = 10;
	private int memoryCursor = 0;

	// 0: recycle old pages, 1: ignore new data when full, 2: reset the store when full
	private int storeType;
	private File directory;
	private String name;
	private short maxPages;
	private int pageSize;

	/**
	 * Sorted ascending by id with values parallel; only the first entryCount slots are valid, and
	 * every binary search relies on this order.
	 */
	private long[] keys;
	private long[] values;

	private int entryCount;

	/**
	 * Ids written to the current page since it started; pageIdsByPage maps a Short page number to
	 * the ids stored in that page, so reusing a page can drop its entries.
	 */
	private Vector pageIds;
	private Hashtable pageIdsByPage;

	private Page[] memoryPages;
	private Page currentPage;

	private long lastIoErrorTime;

	public LargeFileStore(final int storeType, final File directory, final String name, final short maxPages, final short maxPagesInMemory,
			final int sizeOfEachPage) {
		// Offset and length each get 24 bits of the packed value, so the page size must stay below
		// 0xFFFFFF.
		if (sizeOfEachPage >= 0xFFFFFF) {
			throw new IllegalArgumentException("The page size must not exceed 0x00FFFFFF.");
		}
		log("create store name=" + name + ",type=" + storeType + ",maxPage=" + maxPages + ",maxPageInMemory=" + maxPagesInMemory
				+ ",sizeOfEachPage=" + sizeOfEachPage);
		this.storeType = storeType;
		this.directory = directory;
		this.name = name;
		this.maxPages = maxPages;
		this.pageSize = sizeOfEachPage;
		this.pageIdsByPage = new Hashtable();
		this.memoryPages = new Page[maxPagesInMemory];
		if (this.cleanupCount > maxPages / 2) {
			this.cleanupCount = maxPages / 2;
		}
	}

	/**
	 * loadIndex runs on a new thread, but the caller waits for it, so load blocks.
	 */
	@Override
	public synchronized void load() {
		// 子线程载入索引
		Thread loadThread = new Thread() {
			public void run() {
				loadIndex();
			}
		};
		loadThread.start();
		try {
			// 主线程等待载入完成
			loadThread.join();
		} catch (InterruptedException ignored) {
		}
	}

	private void loadIndex() {
		RandomAccessFile indexFile2 = null;
		try {
			log("loading " + directory.getAbsolutePath() + "/" + name + "_index");
			File indexFile = new File(directory, name + "_index");
			if (indexFile.exists()) {
				log("index exists");
				indexFile2 = new RandomAccessFile(indexFile, "r");
				byte[] shortBuffer = new byte[4];
				indexFile2.read(shortBuffer);
				this.pageCursor = (short) readInt(shortBuffer, 0);
				// For storeType 2 a stored start page of 0 leaves the index empty without reading
				// any entries.
				if (pageCursor == 0 && storeType == 2) {
					// index为空,初始化数组
					keys = new long[ARRAY_STEP];
					values = new long[ARRAY_STEP];
				} else {
					indexFile2.read(shortBuffer);
					entryCount = readInt(shortBuffer, 0);
					// A count above MAX_ENTRIES is treated as corruption: the store restarts empty
					// at page 0.
					if (entryCount > MAX_ENTRIES) {
						// 有异常
						entryCount = 0;
						pageCursor = 0;

						// 然后重新初始化，这样可以防止后面导入的时候长度出错。
						keys = new long[ARRAY_STEP];
						values = new long[ARRAY_STEP];
					} else {
						// Spare ARRAY_STEP slots let puts insert without growing at once; each
						// entry read is also filed under its page in pageIdsByPage.
						keys = new long[entryCount + ARRAY_STEP];
						values = new long[entryCount + ARRAY_STEP];
						byte[] longBuffer = new byte[entryCount * 16];
						indexFile2.read(longBuffer);
						for (int i = 0, p = 0; i < entryCount; i++, p += 16) {
							keys[i] = readLong(longBuffer, p);
							values[i] = readLong(longBuffer, p + 8);
							addEntry(keys[i], values[i], false);
						}
					}
				}

			} else {
				log("index does not exist, create new");
				keys = new long[ARRAY_STEP];
				values = new long[ARRAY_STEP];
			}
			// The cursor page is about to be overwritten, so index entries pointing into it are
			// dropped.
			currentPage = new Page(pageCursor);
			pageIds = new Vector();
			deletePage(new Short(pageCursor), false);
			log("done");
		} catch (Exception e) {
			log("loading index failed, e=" + e.toString());
		} finally {
			if (indexFile2 != null) {
				try {
					indexFile2.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Each id is binary-searched and, if present, removed by shifting the tail left; missing ids
	 * are skipped.
	 */
	private void removeKeys(long[] removeIds) {
		for (int i = 0; i < removeIds.length; i++) {
			for (int begin = 0, end = entryCount - 1, middle = 0; begin <= end;) {
				middle = begin + (end - begin) / 2;
				long key = keys[middle];
				if (key < removeIds[i]) {
					begin = middle + 1;
				} else if (key > removeIds[i]) {
					end = middle - 1;
				} else {

					System.arraycopy(keys, middle + 1, keys, middle, entryCount - middle - 1);
					System.arraycopy(values, middle + 1, values, middle, entryCount - middle - 1);
					entryCount--;
					break;
				}
			}
		}

	}

	/**
	 * deleteFile only decides whether cached copies are dropped; no file is touched.
	 */
	private void deletePage(Short pageNumber, boolean deleteFile) {

		// drop cached copies of this page from memory
		if (deleteFile) {

			for (int i = 0; i < memoryPages.length; i++) {
				Page page = memoryPages[i];
				if (page != null && page.pageNumber == pageNumber.shortValue()) {
					log("remove memory cache for page " + pageNumber);
					memoryPages[i] = null;
				}
			}
		}

		// Forgets the page's id list and removes those ids from the index, so later lookups for
		// them find nothing.
		if (pageIdsByPage.containsKey(pageNumber)) {
			log("delete page " + pageNumber);

			Vector ids = (Vector) pageIdsByPage.remove(pageNumber);
			if (ids.size() > 0) {
				// all the data stored in this page is considered invalid,
				// 有这个vector就知道哪些ID对应这个page
				long[] removeIds = new long[ids.size()];
				for (int i = 0; i < ids.size(); i++) {
					removeIds[i] = ((Long) ids.elementAt(i)).longValue();
				}
				// remove all the id entries
				removeKeys(removeIds);

			}
		}
	}

	/**
	 * For a fresh write, any list still registered for this page is dropped with its index entries
	 * and the id joins pageIds; while loading, the id is filed under its page in pageIdsByPage,
	 * creating the list on first use.
	 */
	private void addEntry(long id, long value, boolean addToPageIds) {
		Short pageNumber = new Short(extractPage(value));
		if (addToPageIds) {
			// 选用新page的时候
			// delete old ids entry in this page
			deletePage(pageNumber, false);
			// page id cache
			addId(pageIds, id);
		} else {
			Vector ids;
			if (pageIdsByPage.containsKey(pageNumber)) {
				ids = (Vector) pageIdsByPage.get(pageNumber);
			} else {
				ids = new Vector();
				pageIdsByPage.put(pageNumber, ids);
			}
			addId(ids, id);
		}

	}

	private void addId(Vector ids, long id) {
		ids.addElement(id);
	}

	private short extractPage(long value) {
		return (short) (((int) (value >> 48)) & 0xFFFF);
	}

	private int extractOffset(long value) {
		return ((int) (value >> 24)) & 0xFFFFFF;
	}

	private int extractLength(long value) {
		return ((int) value) & 0xFFFFFF;
	}

	/**
	 * Layout is page in bits 48-63, offset in 24-47, length in 0-23; page 3, offset 100, length 20
	 * gives (3<<48)|(100<<24)|20, which the extract methods decode back to 3, 100, 20.
	 */
	private long encodeId(int page, int offset, int length) {
		return ((long) page) << 48 | ((long) offset) << 24 | (long) length;
	}

	@Override
	public synchronized void clearMemory() {
		for (int i = 0; i < memoryPages.length; i++) {
			memoryPages[i] = null;
		}
	}

	/**
	 * Empties the in-memory index only when loaded, then truncates the index file; page files stay
	 * on disk.
	 */
	@Override
	public synchronized void clear() {
		if (currentPage != null) {
			resetIndex();
		}
		truncateIndex();
	}

	private void truncateIndex() {
		RandomAccessFile index2 = null;
		try {
			log("truncate " + this.directory.getAbsolutePath() + "/" + this.name + "_index");
			File index = new File(this.directory, this.name + "_index");
			index2 = new RandomAccessFile(index, "rw");
			index2.setLength(0);
			log("done");
		} catch (Exception e) {
			log("truncate index file failed, e=" + e.toString());
		} finally {
			if (index2 != null) {
				try {
					index2.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Checks the current page, then the cache, then loads from disk into the memoryCursor slot;
	 * returns null on load failure or during the 30-second back-off.
	 */
	private Page getPage(short pageNumber) {
		Page page;

		if (currentPage.pageNumber == pageNumber) {
			page = currentPage;
		} else {

			for (int i = 0; i < memoryPages.length; i++) {
				if (memoryPages[i] != null && memoryPages[i].pageNumber == pageNumber) {
					return memoryPages[i];
				}
			}

			// if there was an IOException during last 30 seconds,
			// return null directly;
			if (hadRecentIoError(30000)) {
				log("there is an IO exception in last 30 seconds, we won't load page " + pageNumber + " for now.");
				return null;
			}

			// A reused slot overwrites the buffer of the page it held, so a Slice into it stays
			// valid only until the next load; get uses it at once under the lock.
			if (memoryPages[memoryCursor] == null) {
				memoryPages[memoryCursor] = new Page(pageNumber);
			} else {
				memoryPages[memoryCursor].pageNumber = pageNumber;
				memoryPages[memoryCursor].writeOffset = 0;
			}

			if (memoryPages[memoryCursor].load() == false) {
				memoryPages[memoryCursor] = null;
				return null;
			}

			page = memoryPages[memoryCursor];
			memoryCursor = (memoryCursor + 1) % memoryPages.length;
		}

		return page;
	}

	private boolean hadRecentIoError(long millis) {
		return System.currentTimeMillis() - lastIoErrorTime < millis;
	}

	/**
	 * Restarts at page 0 with no entries and clears the cache; files are untouched. Needs
	 * currentPage and pageIds, which load creates.
	 */
	private void resetIndex() {
		entryCount = 0;
		pageCursor = 0;
		currentPage.pageNumber = pageCursor;
		currentPage.writeOffset = 0;
		pageIds.removeAllElements();
		pageIdsByPage.clear();
		clearMemory();
	}

	/**
	 * Returns data once stored, or null if it exceeds a page, follows an IO error within 60
	 * seconds, or a full type-1 store refuses it.
	 */
	public synchronized byte[] putById(long id, byte[] data) {
		if (data.length > this.pageSize) {
			// the data size too large
			return null;
		}
		if (hadRecentIoError(60000)) {
			log("there is an IO exception in last 60 seconds, ignore put id=" + id);
			return null;
		}
		if (currentPage.hasRoom(data) == false) {
			log("new page in memory is full");
			// Only type 1 and 2 stores can be full; type 1 drops the data, type 2 wipes the index
			// and writes from page 0, and otherwise flush saves this page and moves on.
			if (isFull()) {
				switch (storeType) {
				case 1:
					// 新数据不能加了
					log("store is full, ignore new incoming data");
					return null;
				case 2:
					log("store is full, reset the whole store now, all historical data will be lost");
					// 新数据可以加
					resetIndex();
					break;
				}
			} else {
				flush();
			}
		}

		// append the data
		int offset = currentPage.writeOffset;
		int length = data.length;
		// The offset was read before appending, so the packed value points at this record's first
		// byte.
		currentPage.append(data);
		// encode info to value
		long value = encodeId(currentPage.pageNumber, offset, length);

		// update the keys and values
		int begin = 0;
		// On a miss, begin ends at the insertion point that keeps keys sorted, e.g. keys [5, 9]
		// with id 7 ends at 1, giving [5, 7, 9].
		for (int end = entryCount - 1, middle = 0; begin <= end;) {
			middle = begin + (end - begin) / 2;
			long key = keys[middle];
			if (key < id) {
				begin = middle + 1;
			} else if (key > id) {
				end = middle - 1;
			} else {
				// key exist in the store
				short oldPage = extractPage(values[middle]);
				// An existing id is repointed: it leaves its old page's id list and joins pageIds,
				// while its old bytes stay unused in their page.
				Vector oldIds = oldPage == currentPage.pageNumber ? pageIds : (Vector) pageIdsByPage.get(new Short(oldPage));
				if (oldIds != null) {
					oldIds.removeElement(Long.valueOf(id));
				}
				values[middle] = value;
				addId(pageIds, id);
				return data;
			}
		}

		// id does not exist in the store

		// get the insert point and prepare
		int insertPoint = begin;

		// entry count equals to keys.length, rebuild them
		if (entryCount >= keys.length) {
			// Arrays grow by ARRAY_STEP and are copied in two parts, leaving a gap at insertPoint
			// for the new entry.
			long[] oldKeys = keys;
			long[] oldValues = values;
			keys = new long[keys.length + ARRAY_STEP];
			values = new long[values.length + ARRAY_STEP];
			System.arraycopy(oldKeys, 0, keys, 0, insertPoint);
			System.arraycopy(oldValues, 0, values, 0, insertPoint);
			System.arraycopy(oldKeys, insertPoint, keys, insertPoint + 1, oldKeys.length - insertPoint);
			System.arraycopy(oldValues, insertPoint, values, insertPoint + 1, oldValues.length - insertPoint);
		} else {
			// reuse current array, move existing elements
			System.arraycopy(keys, insertPoint, keys, insertPoint + 1, entryCount - insertPoint);
			System.arraycopy(values, insertPoint, values, insertPoint + 1, entryCount - insertPoint);
		}

		// override the elements at insert point
		keys[insertPoint] = id;
		values[insertPoint] = value;
		entryCount++;

		addEntry(id, value, true);
		return data;
	}

	/**
	 * A recycling store (type 0) is never full; the others are full once the cursor sits on the
	 * last page.
	 */
	private boolean isFull() {
		return storeType != 0 && pageCursor == maxPages - 1;
	}

	/**
	 * Drops memory state without flushing, so unsaved records in the current page are lost; load
	 * must run again before further use.
	 */
	@Override
	public synchronized void close() {
		clearMemory();
		keys = null;
		values = null;
		pageIdsByPage.clear();
		currentPage = null;
	}

	/**
	 * Frees the cleanupCount pages after the cursor before they are overwritten, e.g. maxPages
	 * 100, cleanupCount 10, pageCursor 9 clears pages 10 to 19.
	 */
	private void cleanupRecycledPages() {
		// pick up the page to be recycled
		for (int i = 1; i <= cleanupCount; i++) {
			int pageNo = (pageCursor + i) % maxPages;
			deletePage(new Short((short) pageNo), true);
		}
	}

	/**
	 * Due at cursors 9, 19, 29 and so on when cleanupCount is 10, so each batch is freed before
	 * the cursor reaches it.
	 */
	private boolean isCleanupDue() {
		return storeType == 0 && pageCursor % cleanupCount == cleanupCount - 1;
	}

	/**
	 * Does nothing while the current page is empty; on success saves page and index, on failure
	 * resets the whole store and truncates the index.
	 */
	@Override
	public synchronized void flush() {
		log("store() start");
		if (currentPage != null && currentPage.writeOffset > 0) {
			log("new data do exist, go on");
			if (isCleanupDue()) {
				log("pageCursor=" + pageCursor + ",it's time to cleanup next " + cleanupCount + " pages");
				long start = System.currentTimeMillis();
				cleanupRecycledPages();
				log("cleanupRoom4Recycle, using time=" + (System.currentTimeMillis() - start));
			}

			if (currentPage.save()) {
				// saved the new page, update the index
				log("new page saved successfully");
				// update page id cache
				for (int i = 0; i < memoryPages.length; i++) {
					if (memoryPages[i] != null && memoryPages[i].pageNumber == currentPage.pageNumber) {
						// removed the newly saved page from memory cache
						memoryPages[i] = null;
					}
				}
				// a type-1 store stays on its last page and ignores new data once it is full
				if (storeType == 1 && isFull()) {
					return;
				}
				// The page's ids move to pageIdsByPage, then the same Page object is reused for
				// the next page with writeOffset reset.
				pageIdsByPage.put(new Short(currentPage.pageNumber), pageIds);

				// update current page
				pageCursor = (short) ((pageCursor + 1) % maxPages);
				currentPage.pageNumber = pageCursor;
				currentPage.writeOffset = 0;

				// reset pageIds
				pageIds = new Vector();

				// drop the old entries of the page that is reused next
				deletePage(new Short(pageCursor), true);

			} else {
				// save new page failed, reset the store
				log("failed to save page, for robust, reset the whole store");
				resetIndex();
				truncateIndex();
			}
		}
	}

	/**
	 * Returns 0 when absent; a real value is never 0 because each record holds at least its 4-byte
	 * length prefix.
	 */
	private long findValue(long id) {
		long result = 0;

		for (int begin = 0, end = entryCount - 1, middle = 0; begin <= end;) {
			middle = begin + (end - begin) / 2;
			long key = keys[middle];
			if (key < id) {
				begin = middle + 1;
			} else if (key > id) {
				end = middle - 1;
			} else {
				result = values[middle];
				break;
			}
		}
		return result;
	}

	/**
	 * Little-endian, the inverse of writeInt, e.g. bytes 01 00 00 00 read as 1.
	 */
	public int readInt(byte[] buff, int pos) {
		short a = buff[pos + 0];
		short b = buff[pos + 1];
		short c = buff[pos + 2];
		short d = buff[pos + 3];
		return (a & 0xFF) + ((b & 0xFF) << 8) + ((c & 0xFF) << 16) + (d << 24);
	}

	public long readLong(byte[] buff, int pos) {
		long rv = 0;

		int i = 0;
		for (i = 0; i < 8 - 1; i++) {
			Short a = new Short(buff[pos + i]);
			rv += (a.longValue() & 0xFF) << (i * 8);
		}
		Short a = new Short(buff[pos + i]);
		rv += a.longValue() << (i * 8);
		return rv;
	}

	public void writeLong(byte[] buff, long v, int pos) {
		for (int i = 0; i < 8; i++) {
			long a = (v & (long) 0xFF);
			buff[pos + i] = (byte) a;
			v >>= 8;
		}
	}

	public void writeInt(byte[] buff, int v, int pos) {
		int a = (v & 0xFF);
		buff[pos] = (byte) a;
		v >>= 8;
		a = (v & 0xFF);
		buff[pos + 1] = (byte) a;
		v >>= 8;
		a = (v & 0xFF);
		buff[pos + 2] = (byte) a;
		v >>= 8;
		a = (v & 0xFF);
		buff[pos + 3] = (byte) a;
	}

	/**
	 * The id is key.hashCode(), so two keys with equal hashes share one slot and the later put
	 * replaces the earlier; get tells them apart by the stored key.
	 */
	@Override
	public synchronized byte[] put(String key, byte[] data) {
		byte[] rv = null;
		if (key != null) {
			byte[] record = buildRecord(key, data);
			if (record != null) {
				rv = putById(key.hashCode(), record);
			}
		}

		return rv;
	}

	/**
	 * Returns null when the id is absent or its page cannot be loaded; the Slice shares the page
	 * buffer rather than copying it.
	 */
	private Slice locate(long id) {
		Slice info = null;
		long value = findValue(id);
		if (value != 0) {
			short pageNumber = extractPage(value);
			int offset = extractOffset(value);
			int length = extractLength(value);

			Page page = getPage(pageNumber);
			if (page != null) {
				info = new Slice();
				info.data = page.buffer;
				info.offset = offset;
				info.length = length;
			}
		}
		return info;
	}

	/**
	 * Any exception clears the whole store and yields null.
	 */
	@Override
	public synchronized byte[] get(String key) {
		byte[] rv = null;

		try {
			if (key != null) {
				Slice info = locate(key.hashCode());
				if (info != null) {
					rv = extractRecord(info, key);
				}
			}

		} catch (Exception e) {
			clear();
		}
		return rv;
	}

	/**
	 * Record: 4-byte big-endian key length, key bytes in the platform charset, then data; key "ab"
	 * with 3 data bytes makes 9 bytes.
	 */
	private byte[] buildRecord(String key, byte[] data) {
		byte[] rv = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] keyBytes = key.getBytes();
		try {
			dos.writeInt(keyBytes.length);
			dos.write(keyBytes);
			dos.write(data);
			rv = baos.toByteArray();

		} catch (Throwable ignored) {
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}
		return rv;
	}

	private byte[] extractRecord(Slice info, String expectedKey) {
		byte[] rv = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(info.data, info.offset, info.length);
		DataInputStream dis = new DataInputStream(bais);
		try {
			int length = dis.readInt();
			if (length <= pageSize && length > 0) {
				byte[] keyBytes = new byte[length];
				dis.read(keyBytes);
				String actualKey = new String(keyBytes);
				if (expectedKey.equals(actualKey)) {
					// Data is what follows the prefix and key, e.g. 9 - 4 - 2 = 3 bytes; a
					// different stored key means a hash collision and yields null.
					rv = new byte[info.length - length - 4];
					System.arraycopy(info.data, info.offset + 4 + length, rv, 0, rv.length);
				}
			}
		} catch (IOException ignored) {
		}
		return rv;
	}

	void log(String output) {
		System.out.println("AndroidLargeDataFileStore: " + output);
	}

}
