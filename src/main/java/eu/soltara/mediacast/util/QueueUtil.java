/*
 * Maintains the playback queue rows served by QueueProvider, built from albums, playlists, genres,
 * artists, local files and folders, DIDL items, copy items and single media. Each "add" variant
 * queues items as permanent rows (permanent=1) stamped with the current time in milliseconds. Each
 * "play" variant first deletes the non-permanent rows, either all of them or only those of one
 * mime, and then queues its items with permanent=0 and date_added=0. For every source item the
 * code looks for an existing queue row, by id or by media URI, and builds an update or an insert;
 * the operations are then applied together through applyBatch. Exceptions are caught and logged,
 * so callers only ever see false, or -1 for the variants that return a position.
 */
package eu.soltara.mediacast.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.IMedia;
import eu.soltara.mediacast.model.IPlayable;
import eu.soltara.mediacast.model.ISong;
import eu.soltara.mediacast.model.LocalFile;
import eu.soltara.mediacast.model.PersistenceUtil;
import eu.soltara.mediacast.model.QueueMedia;
import eu.soltara.mediacast.model.Song;
import eu.soltara.mediacast.model.copy.CopyItem;
import eu.soltara.mediacast.providers.QueueProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.VideoItem;

public class QueueUtil {
	
	/**
	 * Log tag used by every catch block in this class.
	 */
	private static final String TAG="QueueUtil";
	
	public static boolean playAlbumWithQueue(Context context,Long albumId){
		boolean result=false;
		try {
			deleteNonPermanentMedia(context, "audio/*");
			result=addAlbumToQueue(context, albumId, 0, 0L);
		} catch (Exception e) {
			Log.e(TAG,"playAlbumWithQueue",e);
		}
		return result;
	}
	

	
	/**
	 * Convenience overload that queues the album as permanent and stamps it with the current epoch
	 * milliseconds.
	 */
	public static boolean addAlbumToQueue(Context context, Long albumId){
		return addAlbumToQueue(context, albumId,  1,new Date().getTime());
	}
	
	/**
	 * Queries the album's songs in the album's default sort order and builds one operation per
	 * song. A song that already has a queue row is updated, and any other song is inserted with
	 * _id set to its song id. Because the queue row id equals the song id, a later
	 * getQueueMedia(song.getId()) finds the same row, so repeated adds refresh rows instead of
	 * duplicating them. The method returns true only when at least one operation was applied, so
	 * an album with no songs gives false.
	 */
	public static boolean addAlbumToQueue(Context context, Long albumId, int permanent, Long dateAdded){
		boolean result=false;
		Cursor songsCur = null;
		try {
			
			ContentResolver cr = context.getContentResolver();
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			String where = "album_id = ? ";
			String[] whereValues = {String.valueOf(albumId)};
			songsCur = cr.query(MediaUtils.SongsProvider.CONTENT_URI,
					MediaUtils.SongsProvider.getProjection(), where,
					whereValues, MediaUtils.AlbumProvider.Songs.DEF_SORT_ORDER);
			// If query returns null, this call throws. The exception is caught below and the
			// result stays false.
			if (songsCur.getCount() > 0) {
				while (songsCur.moveToNext()) {
					Song song = MediaUtils.SongsProvider.getObject(songsCur);
					// Runs one provider lookup per song to decide between update and insert.
					IPlayable exists = MediaCastDao.getQueueMedia(context, song.getId());
					ContentValues values = PersistenceUtil.getQueueValues(song);
					values.put("permanent", permanent);

					values.put("date_added", dateAdded);
					// A found row whose id is not positive counts as absent, and the song is
					// inserted instead.
					if (exists != null && exists.getId() > 0) {
						where = "_id=?";
						String[] whereArgs = { String.valueOf(song.getId()) };

						operations.add(ContentProviderOperation
								.newUpdate(QueueProvider.CONTENT_URI)
								.withValues(values).withSelection(where,
										whereArgs).build());
					} else {
						// _id is set only on insert. An update keeps the row's id through its
						// selection.
						values.put("_id", song.getId());
						operations.add(ContentProviderOperation.newInsert(
								QueueProvider.CONTENT_URI).withValues(values)
								.build());
					}
				}
			}
			// Operations are applied in a single applyBatch call. A failure throws and is caught,
			// which leaves result false.
			if (!operations.isEmpty()) {
				// applyBatch routes the list to the provider registered under this authority, so
				// the string has to name the provider that serves QueueProvider.CONTENT_URI.
				cr.applyBatch("eu.soltara.musicmind.paid.provider.queueprovider", operations);
				result=true;
			}	
		} catch (Exception e) {
			Log.e(TAG, "addAlbumToQueue", e);
		} finally {
			if (songsCur != null) {
				songsCur.close();
			}
		}
		return result;
	}
	
	
	public static boolean playPlaylistWithQueue(Context context,Long playlistId){
		boolean result=false;
		try {
			deleteNonPermanentMedia(context, "audio/*");
			result=addPlaylistToQueue(context, playlistId, 0, 0L);
		} catch (Exception e) {
			Log.e(TAG,"playPlaylistWithQueue",e);
		}
		return result;
	}
	
	public static boolean addPlaylistToQueue(Context context, Long playListId){
		return addPlaylistToQueue(context, playListId, 1,new Date().getTime());
	}
	
	/**
	 * Reads the playlist's songs from its per-playlist URI, ordered by play_order, so the
	 * operations follow playlist order. Unlike the artist and folder variants, no orderIdx is
	 * written.
	 */
	public static boolean addPlaylistToQueue(Context context, Long playListId, int permanent,Long dateAdded){
		boolean result=false;
		Cursor songsCur = null;
		try {
			ContentResolver cr = context.getContentResolver();
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			Uri contentUri = MediaUtils.PlayListProvider.Songs.getContentUri(playListId);
			String where = "playlist_id=?";
			String[] whereValues = {String.valueOf(playListId)};
			String sort = "play_order";
			String[] projection = MediaUtils.PlayListProvider.Songs.getProjection();
			songsCur = cr.query(contentUri,projection , where, whereValues, sort);
			if (songsCur.getCount() > 0) {
				while (songsCur.moveToNext()) {
					// The id read here becomes both the lookup key and the _id of an inserted row.
					ISong song = MediaUtils.PlayListProvider.Songs.getObject(songsCur);
					IPlayable exists = MediaCastDao.getQueueMedia(context, song.getId());
					ContentValues values = PersistenceUtil.getQueueValues(song);
					values.put("permanent", permanent);
					values.put("date_added", dateAdded);
					if (exists != null && exists.getId() > 0) {
						where = "_id=?";
						String[] whereArgs = { String.valueOf(song.getId()) };
						operations.add(ContentProviderOperation
								.newUpdate(QueueProvider.CONTENT_URI)
								.withValues(values).withSelection(where,whereArgs).build());
					} else {
						values.put("_id", song.getId());
						operations.add(ContentProviderOperation.newInsert(QueueProvider.CONTENT_URI).withValues(values).build());
					}
				}
			}
			if (!operations.isEmpty()) {
				cr.applyBatch("eu.soltara.musicmind.paid.provider.queueprovider", operations);
				result=true;
			}
			
		} catch (Exception e) {
			Log.e(TAG, "addPlaylistToQueue", e);
		} finally {
			if (songsCur != null) {
				songsCur.close();
			}
		}
		return result;
	}
	
	public static boolean playGenreWithQueue(Context context,Long genreId){
		boolean result=false;
		try {
			deleteNonPermanentMedia(context, "audio/*");
			result=addGenreToQueue(context, genreId, 0, 0L);
		} catch (Exception e) {
			Log.e(TAG,"playAlbumWithQueue",e);
		}
		return result;
	}
	
	public static boolean addGenreToQueue(Context context, Long genreId){
		return addGenreToQueue(context, genreId, 1, new Date().getTime());
	}
	
	/**
	 * Selects the genre's songs with is_music=1, sorted by title, and then follows the same
	 * update-or-insert pattern as the album variant.
	 */
	public static boolean addGenreToQueue(Context context, Long genreId, int permanent, Long dateAdded){
		boolean result=false;
		Cursor songsCur = null;
		try {
			ContentResolver cr = context.getContentResolver();
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			Uri contentUri = MediaUtils.GenreProvider.Songs.getContentUri(genreId);
			String sort = "title ASC";
			String selection = "genre_id=? AND is_music=1";
			String[] selectionArgs = { String.valueOf(genreId) };
			String[] projection = MediaUtils.GenreProvider.Songs.getProjection();
			songsCur = cr.query(contentUri, projection, selection, selectionArgs, sort);
			if (songsCur.getCount() > 0) {
				while (songsCur.moveToNext()) {
					ISong song = MediaUtils.GenreProvider.Songs.getObject(songsCur);
					IPlayable exists = MediaCastDao.getQueueMedia(context, song.getId());
					ContentValues values = PersistenceUtil.getQueueValues(song);
					values.put("permanent", permanent);
					values.put("date_added",dateAdded);
					if (exists != null && exists.getId() > 0) {
						// Reusing selection is harmless here because the genre query has already
						// run.
						selection = "_id=?";
						String[] selectionArgs_ = { String.valueOf(song.getId()) };

						operations.add(ContentProviderOperation
								.newUpdate(QueueProvider.CONTENT_URI)
								.withValues(values).withSelection(selection,selectionArgs_).build());
					} else {
						values.put("_id", song.getId());
						operations.add(ContentProviderOperation.newInsert(QueueProvider.CONTENT_URI).withValues(values).build());
					}

				}
			}
			if (!operations.isEmpty()) {
				cr.applyBatch("eu.soltara.musicmind.paid.provider.queueprovider", operations);
				result=true;
			}
			
		} catch (Exception e) {
			Log.e(TAG, "addGenreToQueue", e);
		} finally {
			if (songsCur != null) {
				songsCur.close();
			}
		}
		return result;
	}
	
	/**
	 * Passing a null mime deletes every non-permanent row, whatever its mime.
	 */
	private static void deleteNonPermanentMedia(Context context)throws Exception{
		deleteNonPermanentMedia(context, null);
	}
	
	 /**
	  * With a mime the selection becomes "permanent=? AND mime=?" and the argument array is
	  * rebuilt to hold both values. For example, "video/mp4" deletes rows where permanent is 0 and
	  * mime is "video/mp4", and permanent rows are kept.
	  */
	 private static void deleteNonPermanentMedia(Context context, String mime) throws Exception{
		 	ContentResolver cr = context.getContentResolver();
			String selection ="permanent=?";
			String[] selectionArgs = { String.valueOf(0) };
			if(mime!=null){
				selection+=" AND mime=?";
				selectionArgs = new String[]{ String.valueOf(0),mime};
			}
			// Runs the delete directly. Any exception propagates to the calling play method, which
			// catches it.
			cr.delete(QueueProvider.CONTENT_URI, selection, selectionArgs);
	 }
	 
	 public static boolean playArtistWithQueue(Context context, Long artistId){
		 	boolean result=false;
			try {
				deleteNonPermanentMedia(context, "audio/*");
				result=addArtistToQueue(context, artistId, 0, 0L);
			} catch (Exception e) {
				Log.e(TAG,"playArtistWithQueue",e);
			}
			return result;
		}
	 
	 public static boolean addArtistToQueue(Context context, Long artistId){
		 return addArtistToQueue(context, artistId, 1, new Date().getTime());
	 }
	 
	 /**
	  * Songs are sorted by album and then by track, and each one gets an orderIdx that starts at 0
	  * in cursor order. An artist with no songs returns false.
	  */
	 public static boolean addArtistToQueue(Context context, Long artistId, int permanent, Long dateAdded){
		 	boolean result=false;
			Cursor songsCur = null;
			try {
				ContentResolver cr = context.getContentResolver();
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				String where = "artist_id = ? ";
				String[] whereValues = {String.valueOf(artistId)};
				songsCur = cr.query(MediaUtils.SongsProvider.CONTENT_URI, MediaUtils.SongsProvider.getProjection(),where, whereValues,"album ASC, track ASC");
				if (songsCur.getCount() > 0) {
					// Counts the queued songs so that orderIdx follows the cursor order.
					int index = 0;
					while (songsCur.moveToNext()) {
						Song song = MediaUtils.SongsProvider.getObject(songsCur);
						IPlayable exists = MediaCastDao.getQueueMedia(context, song.getId());
						ContentValues values = PersistenceUtil.getQueueValues(song);
						values.put("permanent", permanent);
						values.put("date_added",dateAdded);
						values.put("orderIdx", index++);
						if (exists != null && exists.getId() > 0) {
							where = "_id=?";
							String[] whereArgs = { String.valueOf(song.getId()) };
							operations.add(ContentProviderOperation
									.newUpdate(QueueProvider.CONTENT_URI)
									.withValues(values).withSelection(where,whereArgs).build());
						} else {
							values.put("_id", song.getId());
							operations.add(ContentProviderOperation.newInsert(QueueProvider.CONTENT_URI).withValues(values).build());
						}
					}
				}
				if (!operations.isEmpty()) {
					cr.applyBatch("eu.soltara.musicmind.paid.provider.queueprovider", operations);
					result=true;
				}
				
			} catch (Exception e) {
				Log.e(TAG, "addArtistToQueue", e);
			} finally {
				if (songsCur != null) {
					songsCur.close();
				}
			}
			return result;
	 }
	 
	 /**
	  * Clears every non-permanent row with no mime filter, then returns the index from
	  * addFolderToQueue, or -1 when it failed.
	  */
	 public static int playFolderWithQueue(Context context,LocalFile folder){
			int result=-1;
			try {
				deleteNonPermanentMedia(context);
				result=addFolderToQueue(context, folder, 0, 0L);
			} catch (Exception e) {
				Log.e(TAG,"playFolderWithQueue",e);
			}
			return result;
		 
	 }
	 
	 /**
	  * Permanent variant with the current time. It returns the selected file's queue position, or
	  * -1.
	  */
	 public static int addFolderToQueue(Context context,LocalFile folder){
			return  addFolderToQueue(context, folder,1, new Date().getTime());
		 
	 }
	 
	 /**
	  * The given LocalFile is treated as the selected entry. Its siblings under getParent() are
	  * listed, and only those that resolve to a playable media with the same mime as the selected
	  * file are queued. The result is the orderIdx given to the selected file. For example, with
	  * siblings a.mp3, b.jpg, c.mp3 and the selection c.mp3, b is skipped, a gets 0 and c gets 1,
	  * so the method returns 1.
	  */
	 public static int addFolderToQueue(Context context,LocalFile folder,int permanent, Long dateAdded){
		 	int result=-1;
		 	Cursor filesCur=null;
		 	try {
				ContentResolver cr = context.getContentResolver();
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				// The parent id of the selected file; the rows sharing it form the folder.
				Long folderId = new Long(folder.getParent());
				String where = "parent = ? ";
				String[] whereValues = { String.valueOf(folderId) };
				filesCur = cr.query(MediaUtils.FilesProvider.CONTENT_URI,
						MediaUtils.FilesProvider.getProjection(), where,
						whereValues, MediaUtils.FilesProvider.DEF_SORT_ORDER);
				
				int index = 0;
				// Position defaults to 0. If the selected file is not among the queued rows but
				// other files were queued, the method returns 0 rather than -1.
				int position = index;
				if (filesCur.getCount() > 0) {
					while (filesCur.moveToNext()) {
						String mime = filesCur.getString(filesCur.getColumnIndex("mime_type"));
						Long mediaId = filesCur.getLong(filesCur.getColumnIndex("_id"));
						// Each row is turned into a media object according to its mime type. A
						// null result skips the row.
						IPlayable media=MediaUtils.getMediaByMime(context, mime, mediaId);
						if (media!=null && MediaUtils.isPlayable(media.getMime())) {
							// Files of a different mime, such as a video in a folder of audio, are
							// left out of the queue.
							if(media.getMime().equals(folder.getMime())){
								// Position is read before index++, so it equals the orderIdx this
								// file receives.
								if(folder.getId().equals(media.getId()))position = index;
								IPlayable exists = MediaCastDao.getQueueMedia(context, media.getId());
								ContentValues values = PersistenceUtil.getQueueValues(media);
								values.put("permanent",permanent);
								values.put("date_added", dateAdded);
								values.put("orderIdx", index++);
								if (exists != null && exists.getId() > 0) {
									where = "_id=?";
									String[] whereArgs = { String.valueOf(media.getId())};
									operations.add(ContentProviderOperation
											.newUpdate(QueueProvider.CONTENT_URI)
											.withValues(values).withSelection(where,
													whereArgs).build());
								} else {
									values.put("_id",media.getId());
									operations.add(ContentProviderOperation.newInsert(
											QueueProvider.CONTENT_URI).withValues(values)
											.build());
								}
							}
						}
					}
				}
				if (!operations.isEmpty()) {
					cr.applyBatch("eu.soltara.musicmind.paid.provider.queueprovider", operations);
					// A position is returned only when a batch ran. With nothing queued the result
					// stays -1.
					result = position;
				}
			} catch (Exception e) {
				Log.e(TAG, "addFolderToQueue", e);
			} finally {
				if (filesCur != null) {
					filesCur.close();
				}
			}
		 	return result;
	}
			
	 
	 /**
	  * Clears only the non-permanent rows of this file's mime, then queues the file. If the file
	  * lookup returns null, the exception is caught and the result is false.
	  */
	 public static boolean playFileWithQueue(Context context, Long fileId){
		 boolean result=false;
		 try {
			 LocalFile file = MediaCastDao.getLocalFile(context, fileId);
			 String mime=file.getMime();
			 deleteNonPermanentMedia(context, mime);
			 result=addFileToQueue(context, file, 0, 0L);
		} catch (Exception e) {
			Log.e(TAG,"playFolderWithQueue",e);
		}
		return result;
	}

	 /**
	  * Permanent variant of addFileToQueue with the current time.
	  */
	 public static boolean addFileToQueue(Context context,LocalFile file){
		return  addFileToQueue(context, file,1, new Date().getTime());
	  }
	 
	 /**
	  * Queues a single file in a one-element batch without an orderIdx. A file that does not
	  * resolve to a media gives false.
	  */
	 public static boolean addFileToQueue(Context context,LocalFile file,int permanent, Long dateAdded){
		 boolean result=false;
			try {
				ContentResolver cr = context.getContentResolver();
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				String mime = file.getMime();
				Long mediaId = file.getId();
				IPlayable media = MediaUtils.getMediaByMime(context, mime, mediaId);
				if (media == null){
					result = false;
				}else{
					IPlayable exists = MediaCastDao.getQueueMedia(context, media.getId());
					ContentValues values = PersistenceUtil.getQueueValues(media);
					values.put("permanent", permanent);
					values.put("date_added", dateAdded);
					// The update selection and the insert _id both use the media id, so a file's
					// queue row id matches its media id.
					if (exists != null && exists.getId() > 0) {
						String where = "_id=?";
						String[] whereArgs = { String.valueOf(media.getId()) };
						operations.add(ContentProviderOperation
								.newUpdate(QueueProvider.CONTENT_URI)
								.withValues(values).withSelection(where,whereArgs).build());
					} else {
						values.put("_id",media.getId());
						operations.add(ContentProviderOperation.newInsert(
								QueueProvider.CONTENT_URI).withValues(values).build());
					}
					if (!operations.isEmpty()) {
						cr.applyBatch("eu.soltara.musicmind.paid.provider.queueprovider", operations);
						result = true;
					}	
					
					
				}
			}catch (Exception e){
				Log.e(TAG,"addFileToQueue",e);
			}
		 return result;
	 }
	 
	 
	
	 /**
	  * Clears every non-permanent row, then queues this single DIDL item with an optional subtitle
	  * URI.
	  */
	 public static boolean playDidlWithQueue(Context context,DIDLObject didl,String subtitleUri){
		 boolean result = false;
		 try {
				deleteNonPermanentMedia(context);
				result = addDidlToQueue(context, didl, 0, 0L,subtitleUri);
			} catch (Exception e) {
				Log.e(TAG, "playDidlWithQueue", e);
			}
			return result;	
	 }
	 
	 /**
	  * Permanent variant with the current time.
	  */
	 public static boolean addDidlToQueue(Context context,DIDLObject didl,String subtitleUri){
		 return addDidlToQueue(context, didl,  1,new Date().getTime(),subtitleUri);
	 }
	 
	 /**
	  * Casts the DIDL object to Item, so a non-item throws, is caught, and gives false. Only audio
	  * and video items are queued, and any other item type produces no operation, which also
	  * returns false. Because DIDL items have no local numeric id, the existing row is found by
	  * the item's first resource URI. The orderIdx written is always 0.
	  */
	 private static boolean addDidlToQueue(Context context, DIDLObject didl, int permanent, long dateAdded,String subtitleUri) {
		 boolean result=false;
			Cursor didlCur = null;
			try {
				ContentResolver cr = context.getContentResolver();
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				int index = 0;
				Item item=(Item)didl;
				if(item instanceof AudioItem ||item instanceof VideoItem){
					IPlayable exists = MediaCastDao.getQueueMediaByUri(context, item.getFirstResource().getValue());
					ContentValues values = PersistenceUtil.getQueueValues(item);
					values.put("permanent", permanent);
					values.put("date_added", dateAdded);
					values.put("orderIdx", index++);
					// A subtitle URI is stored only for video items. For audio items it is
					// ignored.
					if(item instanceof VideoItem && subtitleUri!=null){
						values.put("subtitleUri", subtitleUri);
					}
					// The row queued with the same media URL is updated by its own _id. The insert
					// sets no _id, which leaves it to the provider.
					if (exists != null && exists.getId() > 0) {
						String where = "_id=?";
						String[] whereArgs = { String.valueOf(exists.getId()) };
						operations.add(ContentProviderOperation
								.newUpdate(QueueProvider.CONTENT_URI)
								.withValues(values).withSelection(where,
										whereArgs).build());
					} else {
						operations.add(ContentProviderOperation
								.newInsert(QueueProvider.CONTENT_URI)
								.withValues(values).build());
					}
				}
				if (!operations.isEmpty()) {
					cr.applyBatch("eu.soltara.musicmind.paid.provider.queueprovider", operations);
					result = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "addDidlToQueue", e);
			} finally {
				if (didlCur != null) {
					didlCur.close();
				}
			}
			return result;
		}
	 
	 /**
	  * Clears every non-permanent row, then queues the list and returns the selected item's
	  * position, or -1.
	  */
	 public static int playDidlsWithQueue(Context context,DIDLObject didl,List<Item> items,Map<String,String>subtitleMap){
		 int result = -1;
		 try {
				deleteNonPermanentMedia(context);
				result = addDidlsToQueue(context, didl, items, 0, 0L,subtitleMap);
			} catch (Exception e) {
				Log.e(TAG, "playFolderWithQueue", e);
			}
			return result;	
	 }
	 
	 /**
	  * Permanent variant with the current time.
	  */
	 public static int addDidlsToQueue(Context context,DIDLObject didl,List<Item> items,Map<String,String>subtitleMap){
		 return addDidlsToQueue(context, didl,items,  1,new Date().getTime(),subtitleMap);
	 }
	 
	 /**
	  * Only items whose DIDL mime equals the selected object's mime and that are audio or video
	  * are queued, with consecutive orderIdx values. The returned position is the orderIdx of the
	  * item whose first resource URI equals the selected object's. For example, with items [video
	  * A, audio B, video C] and the selection C, B is skipped, A gets 0 and C gets 1, so the
	  * method returns 1.
	  */
	 private static int addDidlsToQueue(Context context, DIDLObject didl,List<Item> items, int permanent, long dateAdded,Map<String,String>subtitleMap) {
		 int result = -1;
			Cursor didlCur = null;
			try {
				ContentResolver cr = context.getContentResolver();
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				int index = 0;
				int position = index;
				String mime=MediaUtils.getDidlMime(didl);
				for (Item item : items) {
					String mime_=MediaUtils.getDidlMime(item);
					if(mime.equals(mime_)){
						if (item instanceof AudioItem || item instanceof VideoItem) {
							// The match is made on the first resource URI, not on the item id.
							if(item.getFirstResource().getValue().equals(didl.getFirstResource().getValue())){
								position = index;
							}
							// The item id is used only as the key into subtitleMap.
							String mediaId = item.getId();
							IPlayable exists = MediaCastDao.getQueueMediaByUri(context, item.getFirstResource().getValue());
							ContentValues values = PersistenceUtil.getQueueValues(item);
							values.put("permanent", permanent);
							values.put("date_added", dateAdded);
							values.put("orderIdx", index++);
							// Subtitles are looked up by item id and applied only to video items
							// that have an entry in the map.
							if(item instanceof VideoItem && subtitleMap!=null){
								if(subtitleMap.containsKey(mediaId)){
									values.put("subtitleUri", subtitleMap.get(mediaId));
								}
							}
							// As in addDidlToQueue, an existing row is updated by its own id and a
							// new row is inserted without _id.
							if (exists != null && exists.getId() > 0) {
								String where = "_id=?";
								String[] whereArgs = { String.valueOf(exists.getId()) };
								operations.add(ContentProviderOperation
										.newUpdate(QueueProvider.CONTENT_URI)
										.withValues(values).withSelection(where,
												whereArgs).build());
							} else {
								operations.add(ContentProviderOperation
										.newInsert(QueueProvider.CONTENT_URI)
										.withValues(values).build());
							}
						}
					}
				}
				if (!operations.isEmpty()) {
					cr.applyBatch("eu.soltara.musicmind.paid.provider.queueprovider", operations);
					result = position;
				}
			} catch (Exception e) {
				Log.e(TAG, "addDidlsToQueue", e);
			} finally {
				if (didlCur != null) {
					didlCur.close();
				}
			}
			return result;
		}
	 
	 /**
	  * Clears the non-permanent rows of the given mime, then queues the media as non-permanent.
	  */
	 public static boolean playMediaWithQueue(Context context, Long mediaId, String mime){
			boolean result=false;
			try {
				deleteNonPermanentMedia(context, mime);
				result=addMediaToQueue(context, mediaId, mime, 0, 0L);
			} catch (Exception e) {
				Log.e(TAG,"playMediaWithQueue",e);
			}
			return result;
	 }
	 
	 /**
	  * Permanent variant with the current time.
	  */
	 public static boolean addMediaToQueue(Context context, Long mediaId, String mime){
		 return addMediaToQueue( context,  mediaId,  mime,  1, new Date().getTime());
	 }
	 
	 /**
	  * Writes a single row with a direct insert or update instead of a batch. _id is set to the
	  * media id in both cases, so the row id tracks the media id. If the media lookup returns
	  * null, the exception is caught and the result is false.
	  */
	 public static boolean addMediaToQueue(Context context, Long mediaId, String mime, int permanent, Long dateAdded){
		 	boolean result=false;
			try {
				IMedia media = MediaCastDao.getMediaByMime(context, mediaId, mime);
				ContentResolver cr = context.getContentResolver();
				ContentValues values = PersistenceUtil.getQueueValues(media);
				values.put("_id", media.getId());
				values.put("permanent", permanent);
				values.put("date_added", dateAdded);
				IPlayable exist=MediaCastDao.getQueueMedia(context, media.getId());
				// Only null counts as absent here; there is no id > 0 test as in the batch
				// variants.
				if(exist==null){
					cr.insert(QueueProvider.CONTENT_URI, values);
				}else{
					String where = "_id=?";
					String whereVaues[]={String.valueOf(media.getId())};
					cr.update(QueueProvider.CONTENT_URI, values, where, whereVaues);
				}
				result=true;
			} catch (Exception e) {
				Log.e(TAG,"addMediaToQueue",e);
			}
			
		 return result;
	 }
	 
	 /**
	  * Clears non-permanent rows of the media's mime, then queues the given IPlayable as
	  * non-permanent. The existing row is looked up by media URI and updated by its own id.
	  */
	 public static boolean playMediaInQueue(Context context, IPlayable media){
		 boolean result=false;
			try {
				deleteNonPermanentMedia(context, media.getMime());
				// These are the same values every play variant uses: a non-permanent row with
				// date_added 0.
				int permanent=0;
				Long dateAdded=0L;
				String mime=media.getMime();
				ContentResolver cr = context.getContentResolver();
				ContentValues values = PersistenceUtil.getQueueValues(media);
				values.put("permanent", permanent);
				values.put("date_added", dateAdded);
				// The row is matched by media URI, and the insert sets no _id, so an inserted row
				// gets its id from the provider.
				IPlayable exist=MediaCastDao.getQueueMediaByUri(context, media.getMediaUri());
				if(exist==null){
					cr.insert(QueueProvider.CONTENT_URI, values);
				}else{
					String where = "_id=?";
					String whereVaues[]={String.valueOf(exist.getId())};
					cr.update(QueueProvider.CONTENT_URI, values, where, whereVaues);
				}
				result=true;
			} catch (Exception e) {
				Log.e(TAG,"playMediaInQueue",e);
			}
			
		 return result;
	 }
	 
	 /**
	  * Writes a QueueMedia back with its own id, permanent flag and date_added, so a removed row
	  * comes back with its original values. An IPlayable that is not a QueueMedia throws on the
	  * cast and gives false.
	  */
	 public static boolean restoreQueueItem(Context context, IPlayable media){
		 	boolean result=false;
			try {
				QueueMedia qu=(QueueMedia)media;
				ContentResolver cr = context.getContentResolver();
				ContentValues values = PersistenceUtil.getQueueValues(qu);
				values.put("_id", qu.getId());
				values.put("permanent", qu.getPermanent());
				Long dateAdded=qu.getDateAdded();
				values.put("date_added", dateAdded);
				// An existing row with this id is overwritten; otherwise the row is inserted
				// again.
				IPlayable exist=MediaCastDao.getQueueMedia(context, qu.getId());
				if(exist==null){
					cr.insert(QueueProvider.CONTENT_URI, values);
				}else{
					String where = "_id=?";
					String whereVaues[]={String.valueOf(qu.getId())};
					cr.update(QueueProvider.CONTENT_URI, values, where, whereVaues);
				}
				result=true;
			} catch (Exception e) {
				Log.e(TAG,"addMediaToQueue",e);
			}
			
		 return result;
	 }
	 
	 /**
	  * Clears every non-permanent row, then queues the copy item as non-permanent.
	  */
	 public static boolean playCopyItemWithQueue(Context context, CopyItem media){
		 	boolean result=false;
			try {
				deleteNonPermanentMedia(context);
				result=addCopyItemToQueue(context, media, 0, 0L);
			} catch (Exception e) {
				Log.e(TAG,"playCopyItemWithQueue",e);
			}
			
		 return result;
	 }
	 
	 /**
	  * Permanent variant with the current time.
	  */
	 public static boolean addCopyItemToQueue(Context context, CopyItem media){
		 	return addCopyItemToQueue(context, media,1,new Date().getTime());
	    }
	 
	 /**
	  * Copy items carry a String id. It is used for the lookup and as the update selection
	  * argument, while the insert sets no _id. The orderIdx written is always 0.
	  */
	 private static boolean addCopyItemToQueue(Context context, CopyItem didl, int permanent, long dateAdded) {
		 boolean result=false;
			Cursor didlCur = null;
			try {
				ContentResolver cr = context.getContentResolver();
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				int index = 0;
				String mediaId = didl.getId();
				IPlayable exists = MediaCastDao.getQueueMedia(context, mediaId);
				ContentValues values = PersistenceUtil.getQueueValues(didl);
				values.put("permanent", permanent);
				values.put("date_added", dateAdded);
				values.put("orderIdx", index++);
				if (exists != null && exists.getId() > 0) {
					String where = "_id=?";
					String[] whereArgs = { mediaId };
					operations.add(ContentProviderOperation
							.newUpdate(QueueProvider.CONTENT_URI)
							.withValues(values).withSelection(where,
									whereArgs).build());
				} else {
					operations.add(ContentProviderOperation
							.newInsert(QueueProvider.CONTENT_URI)
							.withValues(values).build());
				}
				if (!operations.isEmpty()) {
					cr.applyBatch("eu.soltara.musicmind.paid.provider.queueprovider", operations);
					result = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "addCopyItemToQueue", e);
			} finally {
				if (didlCur != null) {
					didlCur.close();
				}
			}
			return result;
		}
	 
	 /**
	  * Clears every non-permanent row, then queues the list and returns the selected item's
	  * position, or -1.
	  */
	 public static int playCopyItemsWithQueue(Context context, CopyItem media,List<CopyItem>items){
		 int result=-1;
		 try {
				deleteNonPermanentMedia(context);
				result = addCopyItemsToQueue(context, media,items,0, 0L);
			} catch (Exception e) {
				Log.e(TAG,"playCopyItemsWithQueue",e);
			}
			 return result;
	  }
	 
	 /**
	  * Permanent variant with the current time.
	  */
	 public static int addCopyItemsToQueue(Context context, CopyItem media,List<CopyItem>items){
		 	return addCopyItemsToQueue(context, media,items, 1,new Date().getTime());
	   }
	 
	 /**
	  * Queues the playable items whose mime equals the selected item's mime, with consecutive
	  * orderIdx values, and returns the orderIdx of the item whose id equals the selected one's.
	  * For example, with items [x.mp3, y.txt, z.mp3] and the selection z.mp3, y is skipped and the
	  * method returns 1.
	  */
	 private static int addCopyItemsToQueue(Context context, CopyItem didl,List<CopyItem> items, int permanent, long dateAdded) {
		 	int result = -1;
			Cursor didlCur = null;
			try {
				ContentResolver cr = context.getContentResolver();
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				int index = 0;
				int position = index;
				for (CopyItem item : items) {
					String mediaId = item.getId();
					// Every item in the list, including the ones skipped below, receives the
					// selected item's headers extra before it is filtered.
					item.setHeadersExtra(didl.getHeadersExtra());
					if (MediaUtils.isPlayable(item.getMime())){
						if(item.getMime().equals( didl.getMime())){
							if(didl.getId().equals(item.getId())){
								// Position is taken before index++, so it equals this item's
								// orderIdx.
								position = index;
							}
							IPlayable exists = MediaCastDao.getQueueMedia(context, mediaId);
							ContentValues values = PersistenceUtil.getQueueValues(item);
							values.put("permanent", permanent);
							values.put("date_added", dateAdded);
							values.put("orderIdx", index++);
							if (exists != null && exists.getId() > 0) {
								String where = "_id=?";
								String[] whereArgs = { mediaId };
								operations.add(ContentProviderOperation
										.newUpdate(QueueProvider.CONTENT_URI)
										.withValues(values).withSelection(where,
												whereArgs).build());
							} else {
								operations.add(ContentProviderOperation
										.newInsert(QueueProvider.CONTENT_URI)
										.withValues(values).build());
							}
						}	
					}
				}
				if (!operations.isEmpty()) {
					cr.applyBatch("eu.soltara.musicmind.paid.provider.queueprovider", operations);
					result = position;
				}
			} catch (Exception e) {
				Log.e(TAG, "addCopyItemsToQueue", e);
			} finally {
				if (didlCur != null) {
					didlCur.close();
				}
			}
			return result;
		}
	 
	 /**
	  * Deletes every queue row of the given mime, permanent or not. Exceptions are logged and
	  * swallowed.
	  */
	 public static void clearQueue(Context context,String mime){
		 try {
			 ContentResolver cr = context.getContentResolver();
			 String where="mime=?";
			 String[] whereArgs = { mime };
			 cr.delete(QueueProvider.CONTENT_URI, where, whereArgs);
		} catch (Exception e) {
			Log.e(TAG,"clearQueue",e);
		}	 
	}
	

	
}
