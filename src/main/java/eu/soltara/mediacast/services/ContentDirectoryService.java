/*
 * Answers UPnP ContentDirectory Browse requests by turning rows of the local media catalogue into
 * DIDL-Lite XML. init must run first, because browse builds every resource URL from the device IP
 * and the stored port under /media/, /art/ and /srt/. Each directory row becomes a container with
 * its child count. Audio, video and image rows become items with a media resource and an album art
 * URI, and a video also gets a subtitle resource when a matching .srt file exists. After release,
 * browse fails with CANNOT_PROCESS because the context reference is gone.
 */
package eu.soltara.mediacast.services;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import eu.soltara.mediacast.app.MediaCastApp;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.model.ISong;
import eu.soltara.mediacast.model.LocalFile;
import eu.soltara.mediacast.model.Video;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.teleal.cling.support.contentdirectory.ContentDirectoryErrorCode;
import org.teleal.cling.support.contentdirectory.ContentDirectoryException;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLAttribute;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.DescMeta;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ContentDirectoryService  extends AbstractContentDirectoryService  {

	private final String TAG = getClass().getSimpleName(); 
	
	/**
	 * Static because HttpService has the UPnP service manager create instances from this class, so
	 * the context and port can only arrive through init. It is weak, so it does not keep the
	 * context from being collected.
	 */
	private static WeakReference<Context> contextRef;
	private static int mPort = 0;

	@Override
	public BrowseResult browse(String objectID, BrowseFlag browseFlag,
			String filter, long firstResult, long maxResults,
			SortCriterion[] orderby) throws ContentDirectoryException {
		// count is the number of entries emitted in this page, total the number of media and
		// directory rows seen, and resultCount the position used to skip rows before firstResult.
		long total = 0;
		long count = 0;
		long resultCount = 0;
		Cursor cursor = null;
		try {
			Context context = contextRef.get();
			String ip = MediaCastApp.getIpAddr(context);
			String baseURL = "http://"+ip+":"+mPort+ "/media/";
			String baseArtURL = "http://"+ip+":"+mPort+ "/art/";
			String baseSrtURL = "http://"+ip+":"+mPort+ "/srt/";
			DIDLContent didl = new DIDLContent();

			cursor = MediaUtils.browseFiles(context, objectID, filter, firstResult, maxResults);
			while(cursor.moveToNext()) {
				LocalFile file = MediaUtils.FilesProvider.getObject(cursor);
				// Rows before firstResult are only counted, and once count reaches maxResults
				// later rows only add to total. Example: with firstResult 2, maxResults 3 and six
				// media rows, rows 1 and 2 are counted, rows 3 to 5 are emitted and row 6 is
				// counted, giving count 3 and total 6. With maxResults 0, nothing is emitted.
				boolean addElement = resultCount >= firstResult && count < maxResults; 
				if(addElement) {
					if( file.isDirectory() ) {
						count++;
						resultCount++;
						total++;

						Container container = new Container();
						container.setId(String.valueOf(file.getId()));
						String parent = String.valueOf(file.getParent());
						container.setParentID(parent);
						container.setTitle(file.getTitle());
						container.setCreator(null);
						container.setRestricted(true);
						container.setSearchable(false);
						container.setWriteStatus(WriteStatus.NOT_WRITABLE);
						container.setClazz(new DIDLObject.Class("object.container"));
						
						// Runs one extra query for each directory on the page.
						int childCountQuery =  MediaCastDao.countDirectoryFiles(context, file.getId());
						container.setChildCount(childCountQuery);
						didl.addContainer(container);
					}else {
						Item item = null;
						Res mediaRes = null;
						Res albumArtResolution = null;
						DIDLObject.Property<URI> albumArt = null;
						String mimeExtension = MediaUtils.getExtensionFromFile(file.getFilePath());
						String resURI = baseURL + file.getId();
						String description = file.getTitle();
						// With no known extension, the MIME subtype becomes the wildcard and the
						// URL has no suffix. For example, id 42 with extension mp3 gives
						// /media/42.mp3.
						if(mimeExtension == null ) {
							mimeExtension = "*";
						}else {
							resURI += "."+mimeExtension;
						}
						MimeType mimeTypeAlbumArt = new MimeType("image","jpeg");
						// Built for every non-directory row, so every item that is added carries
						// an /art/<id>.jpeg URL.
						String resURIAlbumArt = baseArtURL + file.getId()+".jpeg";
						albumArtResolution = new Res(mimeTypeAlbumArt, null, resURIAlbumArt);
						albumArtResolution.setProtocolInfo(new ProtocolInfo("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN;DLNA.ORG_OP=01;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00D00000000000000000000000000000"));
						if(file.isAudio()) {
							ISong song = MediaCastDao.getSong(context, file.getId());
							MimeType mimeType = new MimeType("audio",mimeExtension);
							mediaRes = new Res(mimeType, file.getSize(), MediaUtils.formatHourTime(file.getDuration()), null, resURI);
							// Album and artist names come from the song record looked up by the
							// same id.
							item = new MusicTrack (String.valueOf(file.getId()),String.valueOf(file.getParent()), description, null, song.getAlbumName(), song.getArtistName(), mediaRes, albumArtResolution);
						}else if(file.isVideo()){
							MimeType mimeType = new MimeType("video",mimeExtension);
							Video video = MediaCastDao.getVideo(context, file.getId());
							String duration = MediaUtils.formatHourTime(file.getDuration());
							long size = file.getSize();
							mediaRes = new Res(mimeType, new Long(size), duration, null, resURI);
							mediaRes.setResolution(video.getResolution());

							ProtocolInfo protoInfo; 
							Res srtRes;
							String subTitleFileResUri;
							// Replaces the last extension of the video path. For example,
							// /movies/a.b.mkv becomes /movies/a.b.srt, because the match must run
							// to the end with no further dot.
							String subTitleFile = video.getFilePath().replaceFirst("\\..[^.]*$", ".srt");
							File f = new File(subTitleFile);
							if (f.exists()) {
								// The subtitle is served by id under /srt/, not by its file name.
								subTitleFileResUri = baseSrtURL + file.getId()+".srt";
								protoInfo = new ProtocolInfo("http-get:*:application/x-subrip:*");
								srtRes = new Res(protoInfo, null, subTitleFileResUri);

								item = new VideoItem(String.valueOf(file.getId()),String.valueOf(file.getParent()), description, null, mediaRes, srtRes, albumArtResolution);

								// subtitle description metadata
								List<DescMeta> descMetadata = new ArrayList<DescMeta>();
								DescMeta metaDesc = new DescMeta();
								metaDesc.setId("subtitles-support");

								DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
								DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
								Document doc = domBuilder.newDocument();
								// The subtitle element carries the .srt URL as its text and names
								// the video's resURI as the resource it belongs to.
								Element topElem = doc.createElement("wrapper");
								doc.appendChild(topElem);
								Element capElem = doc.createElement("subtitle");
								capElem.setTextContent(subTitleFileResUri);
								capElem.setAttribute("resURI", resURI);
								capElem.setAttribute("subtitleFileType", "srt");
								capElem.setAttribute("subtitleProtocolInfo", "http-get:*:application/x-srt:*");

								topElem.appendChild(capElem);

								metaDesc.setNameSpace(URI.create("http://www.access-company.com/acns/"));
								metaDesc.setMetadata(doc);

								descMetadata.add(metaDesc);
								item.setDescMetadata(descMetadata);
							}
							else {
								item = new VideoItem(String.valueOf(file.getId()),String.valueOf(file.getParent()), description, null, mediaRes, albumArtResolution);
							}
						}else if(file.isImage()){
							MimeType mimeType = new MimeType("image",mimeExtension);
							long size = file.getSize();
							mediaRes = new Res(mimeType, new Long(size), null, null, resURI);
							item = new ImageItem (String.valueOf(file.getId()),String.valueOf(file.getParent()), description, null, mediaRes);
						}
						// Files that are none of audio, video or image leave item null, so they
						// change no counter and are not emitted.
						if(item != null) {
							count++;
							resultCount++;
							total++;
							albumArt = new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(resURIAlbumArt));
							// The album art URI is tagged with the DLNA JPEG_TN profile in the
							// DLNA metadata namespace.
							DIDLObject.Property.DLNA.PROFILE_ID profileID = new DIDLObject.Property.DLNA.PROFILE_ID(new DIDLAttribute("urn:schemas-dlna-org:metadata-1-0/","dlna","JPEG_TN"));
							albumArt.addAttribute(profileID);
							item.addProperty(albumArt);
							didl.addItem(item);
						}
					}
				}else {
					// Uses the same kinds of row as the emitting branch, so total counts the same
					// kinds of row whether or not they fall inside the page.
					if(isValidMedia(file))
					{
						total ++;
						resultCount++;
					}
				}
			}

			DIDLParser didlParser = new DIDLParser();
			String result = didlParser.generate(didl);
			// The XML holds only this page, while total tells the client how many entries match
			// overall.
			BrowseResult browseResult = new BrowseResult(result, count, total);
			return browseResult;
		}catch (Exception e) {
			Log.e(TAG, "browse", e);
			throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
		}finally {
			// Closes the cursor on every path, including when an exception is thrown.
			if(cursor != null ) {
				cursor.close();
			}
		}
	}

	private boolean isValidMedia(LocalFile file) {
		return file.isAudio() || file.isVideo() || file.isImage() || file.isDirectory();
	}
	
	/**
	 * Must be called with the web server's port before the device is announced, since that port
	 * goes into every URL browse returns.
	 */
	public static void init(Context context, int port) {
		contextRef = new WeakReference<Context>(context);
		ContentDirectoryService.mPort = port;
	}

	public static void release() {
		contextRef = null;
	}
}
