/*
 * Loads the device's video on a background AsyncTask, shows it in a ListView through
 * VideoGridAdapter, and filters it by the search view's text. onCreate configures the Universal
 * Image Loader singleton before building the adapter. onResume checks read and write storage
 * through PermissionHelper and either starts a load or shows a rationale, and a grant reported to
 * onRequestPermissionsResult also starts a load. A loading container hides the list and the empty
 * view while the task runs. Tapping an item serializes it with Gson and passes it under the extra
 * "item", either back to the caller as a result or on to MainActivity.
 */
package videomedia.mp3merger.media.activity;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.gson.Gson;

import java.util.ArrayList;

import videomedia.mp3merger.FormatUtils;
import videomedia.mp3merger.MainActivity;
import videomedia.mp3merger.R;
import videomedia.mp3merger.media.adapters.VideoGridAdapter;
import videomedia.mp3merger.media.info.MediaInfo;
import videomedia.mp3merger.utils.MediaUtils;
import videomedia.mp3merger.utils.PermissionHelper;

public class VideoFetcher extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Intent action that marks a pick request; it is compared on every tap.
     */
    public static String GET_CONTENT_ACTION = "Get_Content";
    /**
     * Read once in onCreate; a null action leads to the MainActivity branch.
     */
    private String action;
    private Intent resultIntent;
    VideoGridAdapter adapter;
    /**
     * The list handed to the adapter in setupList; ItemClickListener indexes into it by position.
     */
    ArrayList<MediaInfo> videoItems;
    RelativeLayout loadingContainer;
    private SearchView searchView;
    TextView emptyView;

    /**
     * Passed as both trailing arguments to VideoGridAdapter; nothing in this class changes it from
     * -1.
     */
    private int mode = -1;

    private PermissionHelper permissionHelper;
    /**
     * Kept so loadVideos can refuse to start a second load while one runs and onDestroy can cancel
     * it.
     */
    private AsyncTask loadTask;
    ListView videoList;

    private void search(String query) {
        adapter.filter(query);
    }

    private void setEmptyState(boolean isVideoAvailable) {

        // While loading, neither the list nor the empty view is shown; showResult hides the
        // container first, so this guard does not block the final state.
        if (loadingContainer.getVisibility() == View.VISIBLE) {
            return;
        }

        if (isVideoAvailable) {
            videoList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            videoList.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setupList() {

        videoItems = new ArrayList<>();
        videoList.setOnItemClickListener(new ItemClickListener());
        adapter = new VideoGridAdapter(this, videoItems, mode, mode);
        videoList.setAdapter(adapter);
    }

    // Configures the shared image loader instance
    public void initImageLoader(Context context) {

        // Uses three loader threads and a disk cache of 50 * 1024 * 1024 = 52,428,800 bytes with
        // MD5-hashed file names. LIFO runs the most recently queued requests first. Every display
        // defaults to memory and disk caching and resets the view before each load.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .showImageOnLoading(0)
                        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).resetViewBeforeLoading(true).build())
                .build();

        ImageLoader.getInstance().init(config);
    }

    public void loadVideos() {

        // Any task not in the RUNNING state is replaced, so repeated resumes do not stack loads.
        if (loadTask == null || !loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            loadTask = new LoadTask(this).execute();
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, ArrayList<MediaInfo>> {

        private final Activity activity;

        LoadTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected ArrayList<MediaInfo> doInBackground(Void... voids) {
            // Runs off the UI thread; only the query happens here, and all view updates happen in
            // onPreExecute and showResult.
            return FormatUtils.getVideoList(activity);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            videoList.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            loadingContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(ArrayList<MediaInfo> videoInfos) {
            showResult(videoInfos);
        }

        protected void showResult(ArrayList<MediaInfo> videoInfos) {

            // Calls AsyncTask's base onPostExecute before updating the views.
            super.onPostExecute(videoInfos);
            loadingContainer.setVisibility(View.INVISIBLE);

            // A null or empty result leaves whatever the adapter already holds, and the empty
            // state is then judged on that.
            if (videoInfos != null && videoInfos.size() > 0) {
                // Path of the first item currently shown, or "" when the adapter is empty, so a
                // first load can compare against it.
                String topPath = adapter.getItems().size() > 0 ? adapter.getVideoItem(0).getPath() : "";
                adapter.replaceItems(videoInfos);
                // Scroll to the top when a different first item from the media directory shows up
                if (!topPath.equals(videoInfos.get(0).getPath()) && videoInfos.get(0).getPath().startsWith(MediaUtils.audioDirectory)) {
                    videoList.setSelection(0);
                }
            }

            // Judged on the adapter's item count, not the task's result.
            setEmptyState(adapter.getItems().size() > 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_fetcher);

        videoList = (ListView) findViewById(R.id.lv_video);
        emptyView = (TextView) findViewById(R.id.tv_no_video);
        loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);

        permissionHelper = new PermissionHelper(this);
        // Tells the helper to close this screen when access is denied.
        permissionHelper.setFinishOnDenied(true);

        // Called before setupList so the loader is configured before the adapter exists.
        initImageLoader(this);
        setupList();

        action = getIntent().getAction();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search_filter);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Reset first, so a missing menu item leaves searchView null and the second block is
        // skipped.
        searchView = null;

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();

            EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
            searchText.setTextColor(getResources().getColor(android.R.color.white));
            searchText.setHintTextColor(getResources().getColor(android.R.color.white));

            // Replaces the close button's built-in handler with ClearClickListener.
            searchView.findViewById(R.id.search_close_btn).setOnClickListener(new ClearClickListener(searchText));
            searchView.setOnCloseListener(new CloseListener());
            searchView.setOnSearchClickListener(new SearchClickListener());
        }

        if (searchView != null) {
            // Links the view to the searchable configuration registered for this activity.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // Cancels with interruption so the background query does not outlive the screen.
            loadTask.cancel(true);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        search(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Submitting only hides the keyboard and repeats the filter, which already follows each
        // text change.
        FormatUtils.hideKeyboard(this);
        search(query);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request returns empty arrays and loads nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadVideos();
        }
    }

    class CloseListener implements SearchView.OnCloseListener {

        @Override
        public boolean onClose() {
            // Returning true overrides SearchView's default clear-and-dismiss behavior on close.
            return true;
        }
    }

    class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }

    class ClearClickListener implements View.OnClickListener {

        final EditText searchText;

        ClearClickListener(EditText searchText) {
            this.searchText = searchText;
        }

        @Override
        public void onClick(View v) {
            // With text present, a tap clears it and resets the filter; a tap on the empty field
            // collapses the view.
            if (TextUtils.isEmpty(searchText.getText().toString())) {
                searchView.onActionViewCollapsed();
            } else {
                searchText.setText("");
                search("");
            }
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Logs the item's path under the tag pathVideo.
            Log.i("pathVideo", videoItems.get(position).getPath());

            Gson gson = new Gson();
            String itemJson = gson.toJson(videoItems.get(position));

            // Return the selection to the caller when started to pick content
            if (action != null && action.equals(VideoFetcher.GET_CONTENT_ACTION)) {
                resultIntent = new Intent();
                // Unlike AudioFetcher, the JSON goes under "item" and is not stored in AppData.
                resultIntent.putExtra("item", itemJson);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();

            } else {
                Intent intent = new Intent(VideoFetcher.this, MainActivity.class);
                intent.putExtra("item", itemJson);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The permission list is set again on every resume before the check.
        permissionHelper.setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (permissionHelper.hasPermissions()) {
            // Collapsing the search view drops any filter text before the list is reloaded.
            if (searchView != null) searchView.onActionViewCollapsed();
            loadVideos();
        } else {
            // Without access no load starts; the helper shows the message instead.
            permissionHelper.showRationale(getString(R.string.msg_you_need_access_media), 1);
        }
    }
}
