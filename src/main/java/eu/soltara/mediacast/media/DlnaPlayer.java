/*
 * Plays a playlist item on a UPnP/DLNA renderer by sending AVTransport actions through DlnaUtil
 * and tracking the outcome in the item's integer state (1 after a load or stop, 2 while playing, 3
 * while paused). load first builds DIDL-Lite metadata, either from the local media database or
 * from the item's own fields. It then sets the transport URI and, once that succeeds, sends PLAY.
 * getStatus polls the renderer's position at most once per STATUS_DELAY and estimates progress
 * between polls. When the app is not the full version, a handler loop stops playback once the
 * position passes MAX_CAST_DURATION.
 */
package eu.soltara.mediacast.media;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import eu.soltara.mediacast.app.MediaCastApp;
import eu.soltara.mediacast.dao.MediaCastDao;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.fragment.network.DlnaUtil;
import eu.soltara.mediacast.model.IMedia;
import eu.soltara.mediacast.model.ISong;
import eu.soltara.mediacast.model.Video;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DescMeta;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DlnaPlayer extends Player {
	private static final boolean DEBUG=false;
	private static final String TAG="DlnaPlayer";
	/**
	 * new Handler() binds to the Looper of the thread that constructs the player, so
	 * freeDurationRunnable runs on that thread.
	 */
	private Handler freeCheckHandler=new Handler();
	private final int MAX_CAST_DURATION=120000;
	private final int UPDATE_DELAY=2;
	/**
	 * Holds a seek target requested before playback started; load's PLAY callback applies it, and
	 * seek's callbacks reset it to 0.
	 */
	private int mSeekToPos;
	/**
	 * Set by the first failed SetAVTransportURI so that the stop-and-reload path runs only once; a
	 * success clears it.
	 */
	private boolean mLoadRetried;
	/**
	 * Runs only while freeDurationCheck keeps it posted, which happens only in state 2 on a
	 * non-full version; it compares the item's current position against MAX_CAST_DURATION.
	 */
	private Runnable freeDurationRunnable=new Runnable() {
		@Override
		public void run() {
			if(getCurrentPosition()>MAX_CAST_DURATION) {
				stop();
				onPreventiveStop();
			}else {
				// Reposts itself every UPDATE_DELAY (2) milliseconds until the limit is passed or
				// freeDurationCheck removes it.
				freeCheckHandler.postDelayed(this,UPDATE_DELAY);
			}
		}
	};
private Device device;
private AndroidUpnpService upnpService;
final int STATUS_DELAY=5000;
/**
 * Holds the earliest time of the next position request (request time plus STATUS_DELAY), not the
 * time of the last reply; 0 makes the first getStatus call query at once.
 */
long lastGetStatus=0;
/**
 * The last position reported by the renderer or set by seek; getStatus uses it to detect a drop
 * back to zero and as the base for extrapolated progress.
 */
int lastPosition=0;
int lastDuration=0;
private final String DEFAULT_INSTANCEID="0";

	public DlnaPlayer(Context context,Device device,AndroidUpnpService upnpService) {
		this.mContext=context;
		this.device=device;
		this.upnpService=upnpService;

	}

	@Override
	public boolean isRemotePlayback() {
		return true;
	}

	@Override
	public void connect(MediaRouter.RouteInfo route) {
		// NOOP
	}

	@Override
	public void release() {
		super.release();
		upnpService=null;
		device=null;
	}

	@Override
	public void play() {
		PlaylistItem item=getItem();
		if(item!=null) {
			try {
				// Any exception thrown while building metadata or sending the request is logged
				// and dropped, so play never throws.
				load();
			}catch(Exception e) {
				Log.e(TAG, "play", e);
			}
		}
	}
	
	private void load() {
		if(item!=null) {
			String uri=item.getUri().toString();
			String metadata=getMetadata(item);
			final String instanceId=getInstanceId();

			DlnaUtil.setAVTransportURI(device,upnpService, instanceId, uri, metadata,new ActionResponse() {

				@Override
				public void onSuccess(ActionInvocation invocation) {
					// A new URI was accepted, so the previous track's position and duration are
					// cleared; otherwise getStatus would read the new track's zero values as a
					// stop or a completion.
					lastPosition=0;
					lastDuration=0;
					mLoadRetried=false;
					item.setCurrentDuration(0);
					// State 1 lasts until PLAY succeeds; seek calls made during this window only
					// store their position.
					item.setState(1);
					if(mCallback!=null) {
						mCallback.onItemChanged(getBundleItem(item));	
					}

					DlnaUtil.play(device,upnpService,instanceId,new ActionResponse() {

						@Override
						public void onSuccess(ActionInvocation invocation) {
							item.setState(2);
							onPrepared();
							onSubtitlesPrepared(item.isSubsEnabled());
							freeDurationCheck(2);
							// Applies a seek that was requested while the item was still loading.
							if(mSeekToPos>0) {
								seek(mSeekToPos);
							}
						}

						@Override
						public void onError(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
							Log.e(TAG, "play: "+defaultMsg);
						}
					});
				}

				@Override
				public void onError(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					// stop the renderer and retry playback once
					if(mLoadRetried) {
						mLoadRetried=false;
						Log.e(TAG, "load: "+defaultMsg);
						return;
					}
					mLoadRetried=true;
					// First failure: the renderer is stopped, and play() reloads only if that stop
					// succeeds; if the stop fails, the flag stays set.
					DlnaUtil.stop(device,upnpService,instanceId,new ActionResponse() {

						@Override
						public void onSuccess(ActionInvocation invocation) {
							play();							
						}

						@Override
						public void onError(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
						}
					});
				}
			});	
		}
	}
	
	@SuppressWarnings("deprecation")
	private String getMetadata(PlaylistItem item) {
		try {
			DIDLContent didl=new DIDLContent();
			// A null item (an unsupported mime type) or any exception yields an empty string, and
			// the URI is then sent without metadata.
			Item metadata=getItem(mContext,item);
			if(metadata!=null) {
				didl.addItem(metadata);
				DIDLParser parser=new DIDLParser();
				String generatedMetadata=parser.generate(didl);		
				return generatedMetadata;
			}		
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return "";		
	}		

	
	public Item getItem(Context context,PlaylistItem item) {
		Item dlnaItem=null;
		Uri uri=item.getUri();
		// Local content URIs are served from the app's own media database; any other URI is
		// described only from the playlist item's fields.
		if(item.hasLocalUri()) {
			dlnaItem=getLocalItem(context,uri,item);	
		}else {
			dlnaItem=getRemoteItem(item);
		}
		
		return dlnaItem;
	}
	
	private Item getRemoteItem(PlaylistItem item) {
		Item dlnaItem=null;
		String mime=item.getMime();
		String mediaExt=MediaUtils.getExtensionFromFile(item.getUri().toString());
		String title=item.getTitle();
		if(mediaExt==null) {
			mediaExt="*";
		}
		
		String mediaId=item.getUri().toString();	
		Long parentId=0L;
		String creator=null;
		
		
		String mediaPath=item.getUri().toString();
		// Only audio, video and image mimes produce an item; for any other mime this method
		// returns null.
		if(MediaUtils.isAudio(mime)) {
			MimeType mimeType=new MimeType("audio", mediaExt);
			Res res=new Res(mimeType,0L,item.getUri().toString());			
			String genre="";
			dlnaItem=new MusicTrack(mediaId, String.valueOf(parentId),title,creator,item.getAlbum(),genre,res);
		}else if(MediaUtils.isVideo(mime)){
			MimeType mimeType=new MimeType("video", mediaExt);
			String duration=MediaUtils.formatHourTime(item.getDuration());
			// Only the video branch reports size and an hour-formatted duration; the audio and
			// image resources carry size 0.
			Res res=new Res(mimeType,new Long(item.getSize().longValue()),duration,null,mediaPath);		
			dlnaItem=new VideoItem(String.valueOf(mediaId),String.valueOf(parentId),title,creator,res);
		}else if(MediaUtils.isImage(mime)){
			MimeType mimeType=new MimeType("image", mediaExt);
			Res res=new Res(mimeType,0L,item.getUri().toString());
			dlnaItem=new ImageItem(String.valueOf(mediaId), String.valueOf(parentId), title, creator,res);
		}	
	
		return dlnaItem;
	}


	private Item getLocalItem(Context context,Uri uri,PlaylistItem item) {
		Item dlnaItem=null;
		// The id is the numeric last path segment of the content URI, and it keys the media, song
		// and video lookups.
		Long id=ContentUris.parseId(uri);	
		IMedia media=MediaCastDao.getMedia(context, id);
	
		// Strips the "/media/<id>" suffix to get a base, e.g. "B/media/42" becomes "B"; the media
		// and art URLs are built from that base.
		String path=uri.toString().replace("/media/"+id, "");
		String mediaUrl=path+"/media/";
		String artUrl=path+"/art/";
		String srtUrl=path+"/srt/";
		String mediaExt=MediaUtils.getExtensionFromFile(media.getFilePath());
		
		Long parentId=0L;
		String creator=null;
	
		String mediaPath=mediaUrl+id;
		String title=media.getTitle();
		if(mediaExt==null) {
			mediaExt="*";
		}else {
			// e.g. id 42 with extension mp3 gives "B/media/42.mp3"; with no extension the path
			// stays "B/media/42".
			mediaPath+="."+mediaExt;
		}
		//art
		MimeType mimeImageType=new MimeType("image","jpeg");
		String mediaArt=artUrl+id+".jpeg";
		Res artRes=new Res(mimeImageType,null,mediaArt);		
		// The thumbnail resource gets a fixed JPEG_TN protocol info string instead of one derived
		// from its mime type.
		artRes.setProtocolInfo(new ProtocolInfo("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN;DLNA.ORG_OP=01;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00D00000000000000000000000000000"));
		
		if(media.isAudio()) {
			ISong song=MediaCastDao.getSong(context, id);
			MimeType mimeType=new MimeType("audio", mediaExt);
			Res res=new Res(mimeType,new Long(media.getSize()),MediaUtils.formatTime(media.getDuration()),null,mediaPath);
			dlnaItem=new MusicTrack(String.valueOf(id), String.valueOf(parentId),title,creator,song.getAlbumName(),song.getArtistName(),res,artRes);
		}else if(media.isVideo()){
			MimeType mimeType=new MimeType("video", mediaExt);
			Video video=MediaCastDao.getVideo(context, id);
			String duration=MediaUtils.formatHourTime(media.getDuration());
			Res res=new Res(mimeType,new Long(media.getSize()),duration,null,mediaPath);
			res.setResolution(video.getResolution());
			
			// With a subtitle, the video item carries an extra SubRip resource and a desc block
			// that links the subtitle to the video's resURI.
			if(item.getSubtitle()!=null) {
				//srt-res
				String srtPath=item.getSubtitle();
				ProtocolInfo protocol=new ProtocolInfo("http-get:*:application/x-subrip:*");
				Res srtRes=new Res(protocol,null,srtPath);
				dlnaItem=new VideoItem(String.valueOf(id), String.valueOf(parentId), title, creator, res, srtRes,artRes);
				// If building the desc XML fails, the exception is swallowed and the item keeps
				// the srt resource without the desc block.
				try {
					List<DescMeta> meta=new ArrayList<DescMeta>();
					DescMeta<Document> desc=new DescMeta<Document>();
					desc.setId("subtitles-support");

					DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
	
					Document doc = docBuilder.newDocument();
					Element container = doc.createElement("wrapper");
					doc.appendChild(container);
					Element res1 = doc.createElement("subtitle");
					res1.setTextContent(item.getSubtitle());
					res1.setAttribute("resURI", mediaPath);
					res1.setAttribute("subtitleFileType", "srt");
					res1.setAttribute("subtitleProtocolInfo", "http-get:*:application/x-srt:*");
					container.appendChild(res1);

					desc.setNameSpace(URI.create("http://www.access-company.com/acns/"));
					desc.setMetadata(doc);
					meta.add(desc);
					dlnaItem.setDescMetadata(meta);				
				}catch(Exception ex) {
					
				}
			}else {
				dlnaItem=new VideoItem(String.valueOf(id),String.valueOf(parentId),title,creator,res,artRes);
			}
			
		}else if(media.isImage()){
			MimeType mimeType=new MimeType("image", mediaExt);
			Res res=new Res(mimeType,new Long(media.getSize()),null,null,mediaPath);	
			dlnaItem=new ImageItem(String.valueOf(id), String.valueOf(parentId), title, creator,res);
		}		
		
		return dlnaItem;
	}
	
	
	private void freeDurationCheck(int state) {
		// On the full version nothing is posted or removed, so the limit loop never runs.
		boolean isFullVersion=MediaCastApp.isFullVersion(mContext);
		if(!isFullVersion) {
			if(state==2) {
				// Removing before posting keeps a single loop running even when state 2 is reached
				// repeatedly, for example on resume.
				freeCheckHandler.removeCallbacks(freeDurationRunnable);
				freeCheckHandler.post(freeDurationRunnable);
			}else {
				freeCheckHandler.removeCallbacks(freeDurationRunnable);				
			}
		}
	}

	@Override
	public void seek(final int position) {
		final PlaylistItem item=getItem();
		if(item!=null) {
			int mState=item.getState();	
			// Only a playing or paused renderer receives SEEK; states 1 and 4 only store the
			// position so that load can apply it later.
			if(mState==2 || mState==3) {
				mSeekToPos=position;
				// Set before the reply arrives so that the extrapolated progress in getStatus
				// starts from the new position.
				lastPosition=position;
				String relTime=MediaUtils.formatHourTime(mSeekToPos);
				String instanceId=getInstanceId();
				DlnaUtil.seek(device,upnpService, "REL_TIME" ,relTime, instanceId,new ActionResponse() {
					
					@Override
					public void onSuccess(ActionInvocation invocation) {
						lastPosition=position;
						item.setCurrentDuration(position);
						mSeekToPos=0;
						onSeekComplete();
					}
					
					@Override
					public void onError(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
						mSeekToPos=0;
						Log.e(TAG,"seek: "+defaultMsg);
					}
				});
			}else if(mState==1 || mState==4){
				mSeekToPos=position;	
			}	
		}
	}

	
	@SuppressWarnings("boxing")
	@Override
	public void getStatus(boolean update) {
		final PlaylistItem aItem=getItem();
		if(aItem!=null) {
			int mState=aItem.getState();
			long currentStamp=new Date().getTime();
						
			switch (mState) {
				case 2:
				case 3:
					// Throttle: a request at t=10000 sets lastGetStatus to 15000, so calls until
					// t=15000 take the extrapolation branch instead.
					if(currentStamp>lastGetStatus) {
						lastGetStatus=currentStamp+STATUS_DELAY;
						String instanceId=getInstanceId();
						DlnaUtil.getPosition(device,upnpService,instanceId,new ActionResponse() {
							@Override
							public void onSuccess(ActionInvocation invocation) {
								ActionArgumentValue trackDurationOut = invocation.getOutput("TrackDuration");
								int totalDuration=MediaUtils.parseTime(trackDurationOut.toString());
								ActionArgumentValue relTimeOut = invocation.getOutput("RelTime");
								int currentDuration=MediaUtils.parseTime(relTimeOut.toString());
								// A track duration falling to 0 after a known duration is treated
								// as a stop made on the renderer, so the item goes to state 1 and
								// the free limit loop is cancelled.
								if(totalDuration==0&&lastDuration>0) {
									lastPosition=0;
									aItem.setCurrentDuration(0);
									aItem.setTimestamp(SystemClock.elapsedRealtime());
									aItem.setState(1);
									OnProgressChanged(aItem.getCurrentDuration(),aItem.getTotalDuration());
									OnStatusChanged(aItem.getState());
									freeDurationCheck(aItem.getState());
								}else if(currentDuration==0&&lastPosition>0) {
									lastPosition=0;
									onCompletion();
								}else {
									lastPosition=currentDuration;
									lastDuration=totalDuration;
									aItem.setTotalDuration(totalDuration);
									aItem.setCurrentDuration(currentDuration);
									aItem.setTimestamp(SystemClock.elapsedRealtime());
									OnProgressChanged(aItem.getCurrentDuration(),aItem.getTotalDuration());
								}
							}
							
							@Override
							public void onError(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
								Log.e(TAG,"onError: "+defaultMsg);
							}
						});
					}else if(lastPosition>0&&mState==2) {
						int currentDuration=getApproximateStreamPosition();
						aItem.setCurrentDuration(currentDuration);
						OnProgressChanged(aItem.getCurrentDuration(),aItem.getTotalDuration());
					}
					break;
				// In state 1 the progress is reported as 0 on every call; other states report
				// nothing.
				case 1:
					aItem.setCurrentDuration(0);
					aItem.setTimestamp(SystemClock.elapsedRealtime());
					OnProgressChanged(aItem.getCurrentDuration(),aItem.getTotalDuration());
					break;
			}
		}
	}
	
	
	private int getApproximateStreamPosition() {
		// Adding STATUS_DELAY back gives the time since the last request: requested at 10000
		// (lastGetStatus 15000), at 12000 the diff is 12000-15000+5000=2000, added to
		// lastPosition.
		long diff=new Date().getTime()-lastGetStatus+STATUS_DELAY;
		return (int)(lastPosition+diff);
	}
	
	@Override
	public void pause() {
		// PAUSE is sent only from state 2 and RESUME only from state 3, so repeated calls send
		// nothing.
		if(item!=null&&item.getState()==2) {
			String instanceId=getInstanceId();
			DlnaUtil.pause(device,upnpService, instanceId,new ActionResponse() {
				
				@Override
				public void onSuccess(ActionInvocation invocation) {
					item.setState(3);
					OnStatusChanged(item.getState());
					freeDurationCheck(item.getState());				
				}
				
				@Override
				public void onError(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					Log.e(TAG, "pause: "+defaultMsg);
				}
			});
		}		
	}

	@Override
	public void resume() {
		if(item!=null&&item.getState()==3) {
			String instanceId=getInstanceId();
			DlnaUtil.play(device,upnpService, instanceId,new ActionResponse() {
				
				@Override
				public void onSuccess(ActionInvocation invocation) {
					item.setState(2);
					OnStatusChanged(item.getState());
					freeDurationCheck(item.getState());
				}
				
				@Override
				public void onError(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					Log.e(TAG, "resume: "+defaultMsg);
				}
			});
		}			
	}

	@Override
	public void stop() {
		if(item!=null) {
			int state=item.getState();
			// STOP is sent only from states 2 and 3; success resets the position to 0, sets state
			// 1 and cancels the free limit loop.
			if(state==2||state==3) {
				String instanceId=getInstanceId();
				DlnaUtil.stop(device,upnpService, instanceId,new ActionResponse() {
					
					@Override
					public void onSuccess(ActionInvocation invocation) {
						item.setCurrentDuration(0);
						item.setState(1);
						OnProgressChanged(0,item.getTotalDuration());
						OnStatusChanged(item.getState());
						freeDurationCheck(item.getState());
					}
					
					@Override
					public void onError(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
						Log.e(TAG, "stop: "+defaultMsg);
					}
				});
			}
		}
	}

	@Override
	public void toggleSubtitles() {
		if(item!=null) {
			item.toggleSubtitles();
		}
	}

	@Override
	public boolean isSubtitlesEnabled() {
		return item!=null?item.isSubsEnabled():false;
	}

	protected Context getContext() {
		return this.mContext;
	}

	@Override
	public void reset() {
		// Sends nothing to the renderer; it only resets the local state and drops any pending
		// seek.
		if(item!=null) {
			item.setState(1);
			mSeekToPos=0;
		}
	}

	@Override
	public boolean isPaused() {
		return item!=null&&item.getState()==3;
	}

	@Override
	public int getDuration() {
		return item==null?0:item.getTotalDuration();
	}

	@Override
	public int getCurrentPosition() {
		return item==null?0:item.getCurrentDuration();
	}

	@Override
	public boolean isPlaying() {
		return item!=null&&item.getState()==2;
	}

	@Override
	public boolean isServicePlayback() {
		return false;
	}
	
	public String getInstanceId() {
		return "0";
	}

}
