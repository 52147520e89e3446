/*
 * Browses a cloud storage account through OAuth 1 requests built by the OAuthCopy helper, and
 * lists folders and files in a ListView. When the view is created, it reads the stored token,
 * secret and verified flag from the default shared preferences. Without all three, it shows an
 * empty view whose login button starts the request-token flow; that flow's callback saves the new
 * token and opens the verifier link through the activity. With them, it fetches the user profile
 * first if no user name is stored, then lists the root folder. Each request runs on an
 * asynchronous task whose handler parses the JSON reply into items. Folder navigation is a stack
 * of items whose paths, joined together, form the request path, and a snapshot of that stack is
 * restored if a listing fails.
 */
package eu.soltara.mediacast.fragment.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bs.core.handler.v4.FragmentHandler;
import bs.core.io.http.HttpRequest;
import bs.core.oauth.v1.OAuth1Task;
import bs.core.oauth.v1.OAuthTokenCallBack;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import eu.soltara.mediacast.MainActivity;
import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.dialog.CopyDialogFragment;
import eu.soltara.mediacast.fragment.StyledHolder;
import eu.soltara.mediacast.model.copy.CopyItem;
import eu.soltara.mediacast.model.copy.CopyUser;
import eu.soltara.mediacast.oauth.OAuthCopy;
import eu.soltara.musicmind.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class CopyFragment extends Fragment {

    private final String TAG = getClass().getSimpleName();

    private MainActivity myActivity;

    /**
     * Row layout used twice: it is handed to ArrayAdapter, and CopyAdapter.getView inflates it
     * itself for new rows.
     */
    private final int CHILD_RES = R.layout.twoline_list_item;

    SharedPreferences prefs;
    ListView listView;

    OAuthTokenCallBack requestTokenCallback;
    OAuthCopy oAuthCopy;

    /**
     * Compared against CopyItem.getType(). The dir, copy and root types all count as folders that
     * can be opened and get the folder icon; only file items can be played.
     */
    private final String FILE_TYPE = "file";
    private final String DIR_TYPE = "dir";
    private final String COPY_TYPE = "copy";
    private final String ROOT_TYPE = "root";
    private final String API_GET_USER_URL = "https://api.copy.com/rest/user";
    private final String API_GET_FILES = "https://api.copy.com/rest/meta";
    /**
     * Used as the first listing path and as the id and path of the bottom stack entry. The ". ."
     * row is left out whenever the top of the stack has this path.
     */
    private final String COPY_ROOT_PATH = "/copy";

    /**
     * Folders from the root down to the one being shown. The bottom entry is the root item pushed
     * by getNavigationUpElement, and browserCopyDirectory reads the top of the stack, so that
     * entry must exist before any folder is opened.
     */
    Stack<CopyItem> navigationStack = new Stack<CopyItem>();

    /**
     * The stack as it was before the last browse, put back if that listing request fails.
     */
    Stack<CopyItem> previousStack;

    /**
     * The current listing. Each successful listing replaces it with the parsed children, and
     * openItem passes it to the player as the queue context.
     */
    List<CopyItem> files;



    public static CopyFragment getInstance() {

        CopyFragment fragment = new CopyFragment();

        return fragment;
    }

    public CopyFragment() {

        // Runs when a request token has been obtained. It reads prefs, so it relies on
        // onViewCreated having set that field first.
        requestTokenCallback = new OAuthTokenCallBack() {

            @Override
            public void onAuthorizationSuccess(String response, String token, String tokenSecret, String cookie) {

                // Save Token and Secret
                SharedPreferences.Editor editor = prefs.edit();

                // These keys are the ones onViewCreated reads back on the next start.
                editor.putString("copy_token", token).putString("copy_token_secret", tokenSecret);
                editor.commit();

                oAuthCopy.setToken(token);
                oAuthCopy.setTokenSecret(tokenSecret);

                // Opens the verifier page so the user can approve the freshly stored token.
                authorize();
            }

            @Override
            public void onAuthorizationError(String url, Integer errorCode, String errorMessage) {

            }
        };

    }

    @Override
    public void onAttach(Activity activity) {

        // The cast runs before super, so attaching to an activity that is not a MainActivity
        // throws a ClassCastException at once.
        myActivity = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        final View rootView = view;

        try {

            // Every later use of prefs depends on this assignment: the token callback, openItem,
            // the response handlers and showUserInfo.
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            String token = prefs.getString("copy_token", null);
            String token_secret = prefs.getString("copy_token_secret", null);
            boolean verified = prefs.getBoolean("copy_verified", false);
            String userInfo = prefs.getString("copy_user",null);

            listView = (ListView) view.findViewById(R.id.listview);

            // Starts empty, so the list shows nothing until the first listing arrives or the empty
            // view is set.
            files = new ArrayList<CopyItem>();

            CopyAdapter adapter = new CopyAdapter(rootView.getContext(), CHILD_RES, files);

            listView.setAdapter(adapter);

            listView.setDivider(null);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    CopyItem item = (CopyItem) parent.getItemAtPosition(position);

                    openItem(item);

                }
            });

            oAuthCopy = new OAuthCopy(myActivity);

            // All three values are needed. A token without the verified flag is treated the same
            // as having no login.
            if (token != null && token_secret != null && verified) {
                // With no stored user name, the profile is fetched first, and handleInfoResponse
                // lists the root after it has saved the name.
                if(userInfo==null) {
                    oAuthCopy.setToken(token);
                    oAuthCopy.setTokenSecret(token_secret);
                    sendUserRequest();
                }else{
                    oAuthCopy.setToken(token);
                    oAuthCopy.setTokenSecret(token_secret);
                    // Called only to push the root entry onto the still-empty stack; the returned
                    // item is not used.
                    getNavigationUpElement();
                    sendGetFilesRequest(COPY_ROOT_PATH);
                }

            } else {

                initEmptyView();

            }

        } catch (Exception e) {

            Log.d(TAG, "onViewCreated", e);

        }

    }

    private void initEmptyView() {

        // getView() here returns the view made in onCreateView, because this method is only
        // reached from onViewCreated.
        ViewGroup view = (ViewGroup) getView();

        final ListView gridView = (ListView) view.findViewById(R.id.listview);

        View empty = view.findViewById(android.R.id.empty);
        if (empty != null) {
            // A ViewStub has to be inflated before the icon, label and button ids inside its
            // layout can be found.
            if (empty instanceof ViewStub) {
                ((ViewStub) empty).inflate();
            }
            ImageView image = (ImageView) view.findViewById(R.id.emptyViewCategoryIconIdentifier);
            image.setImageResource(R.drawable.empty_music);

            TextView messageView = (TextView) view.findViewById(R.id.emptyViewCategoryLabel);
            messageView.setText(R.string.noLoggedUser);
            Button button = (Button) view.findViewById(R.id.emptyViewActionButton);
            button.setText(R.string.clickToLogin);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hides the button so that a second tap cannot start another token request
                    // while login is in progress.
                    v.setVisibility(View.GONE);

                    login();
                }
            });
        }
        gridView.setEmptyView(empty);



    }

    /**
     * Clears any old token before asking for a new request token, so requestTokenCallback always
     * receives a fresh pair.
     */
    public void login() {

        oAuthCopy.setToken(null);
        oAuthCopy.setTokenSecret(null);

        oAuthCopy.requestToken("GET", requestTokenCallback);

    }

    private void openItem(CopyItem item) {

        // Only file items with a playable MIME type go to the player. Folder types are browsed,
        // and any other item is ignored on a tap.
        if (FILE_TYPE.equals(item.getType()) && MediaUtils.isPlayable(item.getMime())) {


            String extra = prefs.getString("copy_cookie", null);
            // The stored cookie goes into the item's extra headers for the player's requests.
            item.setHeadersExtra("Cookie:" + extra);

            myActivity.playCopyItems(item, files);

        } else if (DIR_TYPE.equals(item.getType()) ||
                COPY_TYPE.equals(item.getType()) ||
                ROOT_TYPE.equals(item.getType())) {

            browserCopyDirectory(item);

        }

    }

    /**
     * Either goes one level up or one level down, then requests the listing for the new stack
     * path. The stack is changed before the reply arrives; handleGetFilesResponse commits that
     * change on success or rolls it back on error.
     */
    private void browserCopyDirectory(CopyItem item) {

        CopyItem last = navigationStack.lastElement();

        // Copies the stack entry by entry, so later push and pop calls leave the snapshot
        // unchanged.
        previousStack = new Stack<CopyItem>();
        previousStack.addAll(navigationStack);

        // The ". ." row copies the id of the top entry, so tapping it matches here and pops; any
        // other folder is pushed.
        if (item.getId().equals(last.getId())) {

            navigationStack.pop();

        } else {

            navigationStack.push(item);

        }

        // Each segment is percent-encoded; the "/" separators are kept.
        String path = Uri.encode(getPathFromStack(), "/");
        // Example: a stack path of "/copy/My Music" is sent as "/copy/My%20Music".
        sendGetFilesRequest(path);


    }

    /**
     * Joins the path of each entry from bottom to top with no separator added. For example, root
     * "/copy" followed by an item with path "/Music" gives "/copy/Music".
     */
    private String getPathFromStack() {

        String path = "";


        for (Iterator iterator = navigationStack.iterator(); iterator.hasNext();) {
            CopyItem item = (CopyItem) iterator.next();
            path += item.getPath();

        }

        return path;
    }

    /**
     * Sends the same profile request as sendUserRequest, but its handler stores the result and
     * opens the account dialog instead of listing files.
     */
    public void refreshUserRequest(){

        HttpRequest request = oAuthCopy.getOAuthRequest("GET", OAuthCopy.address(getActivity(), API_GET_USER_URL), null);
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Api-Version", "1");

        OAuth1Task getInfoTask = new OAuth1Task(getActivity(), new RefreshInfoHandler(this));

        getInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }

    /**
     * Fetches the signed-in user's profile. On success, GetInfoHandler stores it and then lists
     * the root folder.
     */
    public void sendUserRequest() {

        HttpRequest request = oAuthCopy.getOAuthRequest("GET", OAuthCopy.address(getActivity(), API_GET_USER_URL), null);
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Api-Version", "1");

        OAuth1Task getInfoTask = new OAuth1Task(getActivity(), new GetInfoHandler(this));

        getInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }

    /** Callback for a refreshed getInfo */
    private static class RefreshInfoHandler extends FragmentHandler<CopyFragment> {

        /**
         * Passes the profile reply to handleRefreshInfoResponse.
         */
        public RefreshInfoHandler(CopyFragment baseClazz) {

            super(baseClazz);

        }

        @Override
        public void handleOnFragmentActiveMessage(Message msg, CopyFragment baseClazz) {

            baseClazz.handleRefreshInfoResponse(msg);
        }

    }

    /**
     * The reply bundle marks a failure with an "error" key, and in that case nothing is stored or
     * shown. A parse failure is logged, and the previous values are kept.
     */
    public void handleRefreshInfoResponse(Message msg) {

        Bundle data = msg.getData();
        if (!data.containsKey("error")) {

            String response = data.getString("response");
            ObjectMapper mapper = new ObjectMapper();

            try {

                CopyUser user = mapper.readValue(response, CopyUser.class);

                // Stores the values that showUserInfo reads. The user entry is the first name and
                // surname joined by a single space.
                prefs.edit()
                        .putLong("copy_storage_used", user.getStorage().getUsed())
                        .putString("copy_user", user.getName() + " " + user.getSurname())
                        .putLong("copy_storage_quota", user.getStorage().getQuota())
                        .commit();

                showUserInfo();

            } catch (Exception e) {

                Log.e(TAG, "handleInfoResponse", e);

            }

        }

    }

    /** Callback for a successful getInfo */
    private static class GetInfoHandler extends FragmentHandler<CopyFragment> {

        /**
         * Passes the first profile reply to handleInfoResponse.
         */
        public GetInfoHandler(CopyFragment baseClazz) {

            super(baseClazz);

        }

        @Override
        public void handleOnFragmentActiveMessage(Message msg, CopyFragment baseClazz) {

            baseClazz.handleInfoResponse(msg);
        }

    }

    /**
     * Stores the profile the same way as handleRefreshInfoResponse, then starts browsing at the
     * root. If the request or the parse fails, no listing is requested.
     */
    public void handleInfoResponse(Message msg) {

        Bundle data = msg.getData();
        if (!data.containsKey("error")) {

            String response = data.getString("response");
            ObjectMapper mapper = new ObjectMapper();

            try {

                CopyUser user = mapper.readValue(response, CopyUser.class);

                prefs.edit()
                        .putLong("copy_storage_used", user.getStorage().getUsed())
                        .putString("copy_user", user.getName() + " " + user.getSurname())
                        .putLong("copy_storage_quota", user.getStorage().getQuota())
                        .commit();

                // Ensures that the root entry is on the stack before the first listing comes back.
                getNavigationUpElement();
                sendGetFilesRequest(COPY_ROOT_PATH);

            } catch (Exception e) {

                Log.e(TAG, "handleInfoResponse", e);

            }

        }

    }

    /**
     * The path is appended to the metadata URL as given, so callers must pass it already encoded;
     * the root constant needs no encoding.
     */
    private void sendGetFilesRequest(String path) {

        HttpRequest request = oAuthCopy.getOAuthRequest("GET", OAuthCopy.address(getActivity(), API_GET_FILES) + path, null);
        request.addHeader("Accept", "application/json");
        request.addHeader("X-Api-Version", "1");

        OAuth1Task getInfoTask = new OAuth1Task(getActivity(), new GetFilesHandler(this));

        getInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /** Callback for a file listing response */
    private static class GetFilesHandler extends FragmentHandler<CopyFragment> {

        /**
         * Passes listing replies to handleGetFilesResponse.
         */
        public GetFilesHandler(CopyFragment baseClazz) {

            super(baseClazz);

        }

        @Override
        public void handleOnFragmentActiveMessage(Message msg, CopyFragment baseClazz) {

            baseClazz.handleGetFilesResponse(msg);
        }

    }

    /**
     * On success, parses the reply into a single item whose children become the new listing, and
     * shows it with a ". ." row first when below the root. On error, restores the stack from
     * before the browse, and on HTTP 401 restarts login.
     */
    public void handleGetFilesResponse(Message msg) {

        try {

            Bundle data = msg.getData();
            if (!data.containsKey("error")) {

                String response = data.getString("response");

                ObjectMapper objectMapper = new ObjectMapper();
                JsonFactory jsonFactory = new JsonFactory();
                JsonParser jp = jsonFactory.createParser(response);

                CopyItem copyRoot = objectMapper.readValue(jp, CopyItem.class);
                // A successful listing makes the stack change final, so there is nothing left to
                // roll back.
                previousStack = null;

                files = copyRoot.getChildren();

                CopyItem navigationUp = getNavigationUpElement();

                // At the root, the top path equals COPY_ROOT_PATH, so no up row is added. In any
                // deeper folder, the row is inserted at position 0.
                if (!navigationStack.isEmpty() && !COPY_ROOT_PATH.equals(navigationUp.getPath())) {
                    files.add(0, navigationUp);
                }

                // A new adapter is needed because files now refers to a different list from the
                // one the old adapter wraps.
                CopyAdapter adapter = new CopyAdapter(getView().getContext(), CHILD_RES, files);

                listView.setAdapter(adapter);

            } else {

                // previousStack is null for the first root listing, which was not started by a
                // browse, so in that case the stack is left as it is.
                if (previousStack != null) {
                    navigationStack = previousStack;
                    previousStack = null;
                }

                int errorCode = data.getInt("errorCode");

                // A 401 reply means the stored token was rejected, so a new token is requested.
                if (HttpURLConnection.HTTP_UNAUTHORIZED == errorCode) {

                    this.login();
                }

            }

        } catch (Exception e) {

            Log.e(TAG, "handleGetFilesResponse", e);

        }
    }

    /**
     * Returns the ". ." row for the current folder. If the stack is empty, it also pushes a root
     * item of type copy; otherwise it builds a copy of the top entry typed as a folder, so tapping
     * the row is handled by the pop branch of browserCopyDirectory.
     */
    private CopyItem getNavigationUpElement() {

        CopyItem navigationUp;

        if (navigationStack.isEmpty()) {

            navigationUp = new CopyItem();
            navigationUp.setId(COPY_ROOT_PATH);
            navigationUp.setPath(COPY_ROOT_PATH);
            navigationUp.setType(COPY_TYPE);
            navigationUp.setName(". .");
            navigationStack.push(navigationUp);

        } else {

            // The stack is not changed here; popping happens only when the row is tapped.
            CopyItem lastNavigated = navigationStack.lastElement();
            navigationUp = new CopyItem();
            navigationUp.setId(lastNavigated.getId());
            navigationUp.setName(". .");
            navigationUp.setPath(lastNavigated.getPath());
            navigationUp.setType(DIR_TYPE);

        }
        return navigationUp;

    }

    /**
     * Builds the approval link from the token held by oAuthCopy, so setToken must have been called
     * first.
     */
    private void authorize() {

        String url = oAuthCopy.getOAuthVerifierLink();
        myActivity.openOAuthBrowserforCopy(url);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not called and the account action never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.copy_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_account) {

            showUserInfo();

        }
        // The account action is not consumed, so the call still falls through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * If no profile has been stored, the dialog gets zero sizes and an empty name, and it then
     * shows its no-user state.
     */
    private void showUserInfo() {

        long used = prefs.getLong("copy_storage_used", 0);
        long quota = prefs.getLong("copy_storage_quota", 0);
        String user = prefs.getString("copy_user", "");

        CopyUserDialog dialog = CopyUserDialog.getInstance(user, used, quota);

        dialog.show(getFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");

    }

    /**
     * Opened from a row's more button, not from a long press.
     */
    private void onItemLongClickSong(CopyItem item) {

        CopyDialogFragment dialog = CopyDialogFragment.getInstance(item);

        dialog.show(getFragmentManager(), "eu.soltara.mediacast.DIALOG_TAG");

    }

    /**
     * Binds items to rows through a StyledHolder kept in each row's tag, so a recycled row is
     * refilled without new lookups.
     */
    private class CopyAdapter extends ArrayAdapter<CopyItem> {

        public CopyAdapter(Context context, int resource, List<CopyItem> list) {

            super(context, resource, list);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            StyledHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(CHILD_RES, null, false);
                holder = getHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (StyledHolder) convertView.getTag();
            }

            final CopyItem item = getItem(position);

            TextView titleView = holder.titleView;
            titleView.setText(item.getName());

            TextView subtitleView = holder.subtitleView;

            // The subtitle is cleared when the size is zero or less, so a recycled row does not
            // keep the size of the item it showed before.
            if (item.getSize() > 0 ) {
                String subTitleText = MediaUtils.formatSize(item.getSize()) + " ";
                subtitleView.setText(subTitleText);
            }else{
                subtitleView.setText("");
            }

            ImageView imageView = holder.imageView;

            // MIME type is checked before item type, so a file's media kind decides its icon, and
            // only items that match no media kind are tested as folders.
            if (MediaUtils.isAudio(item.getMime())) {

                imageView.setImageResource(R.drawable.folders_song);

            } else if (MediaUtils.isVideo(item.getMime())) {

                imageView.setImageResource(R.drawable.folders_video);

            } else if (MediaUtils.isImage(item.getMime())) {

                imageView.setImageResource(R.drawable.folders_image);

            } else if (DIR_TYPE.equals(item.getType()) || COPY_TYPE.equals(item.getType()) || ROOT_TYPE.equals(item.getType())) {

                imageView.setImageResource(R.drawable.ic_collections_collection);

            } else {
                imageView.setImageResource(R.drawable.folders_file);
            }


            ImageView moreButton = holder.actionMore;
            // Visibility is set in both branches, because a recycled row may come from the other
            // kind of item.
            if (DIR_TYPE.equals(item.getType()) || COPY_TYPE.equals(item.getType()) || ROOT_TYPE.equals(item.getType())) {

                moreButton.setVisibility(View.GONE);

            } else {

                moreButton.setVisibility(View.VISIBLE);

                moreButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        onItemLongClickSong(item);
                    }
                });
            }

            return convertView;
        }

        /**
         * Title, image and action_more are looked up without a check, and the row layout must
         * contain them; subtitle and duration are set only when present.
         */
        protected StyledHolder getHolder(View row) {
            StyledHolder holder = new StyledHolder();
            TextView titleView = ((TextView) row.findViewById(R.id.title));
            holder.titleView = titleView;
            TextView subtitleView = (TextView) row.findViewById(R.id.subtitle);
            if (subtitleView != null) {
                holder.subtitleView = subtitleView;
            }
            TextView durationView = (TextView) row.findViewById(R.id.duration);
            if (durationView != null) {
                holder.durationView = durationView;
            }
            ImageView imageView = (ImageView) row.findViewById(R.id.image);
            holder.imageView = imageView;
            ImageView action_more = (ImageView) row.findViewById(R.id.action_more);
            holder.actionMore = action_more;
            return holder;
        }

    }

}
