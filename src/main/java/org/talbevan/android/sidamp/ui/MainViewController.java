/*
 * Runs a PETSCII text-grid music player screen. It builds character-cell components into one list,
 * draws them onto the PETSCIIView, and routes touches back to them by the tag each one returns.
 * The resulting actions go to a bound PlaybackService. initializeView must run before buildView,
 * which reads the grid size it sets, and buildView must run before updateView or onClick, which
 * use the built components. Once the service connects, a Visualizer feeds waveform captures into
 * the oscilloscope component and the pixel VisualizationView, and the same captures drive
 * skip-on-silence. On connect the controller also compares the device's HVSC version with a
 * server's, and can download and unpack a newer archive on an AsyncTask, reporting progress
 * through EventBus.
 */
package org.talbevan.android.sidamp.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

import kotlin.Pair;

import okhttp3.ResponseBody;

import org.talbevan.android.petsciiview.PETSCIIChars;
import org.talbevan.android.petsciiview.PETSCIIView;
import org.talbevan.android.sidamp.BuildConfig;
import org.talbevan.android.sidamp.PlaybackService;
import org.talbevan.android.sidamp.R;
import org.talbevan.android.sidamp.defines.Views;
import org.talbevan.android.sidamp.model.enums.PlayerState;
import org.talbevan.android.sidamp.model.enums.ViewState;
import org.talbevan.android.sidamp.model.hvsc.HvscVersion;
import org.talbevan.android.sidamp.model.message.MessageEvent;
import org.talbevan.android.sidamp.model.message.MessageProgressUpdate;
import org.talbevan.android.sidamp.persistence.Preferences;
import org.talbevan.android.sidamp.player.SidTune;
import org.talbevan.android.sidamp.rest.ServiceClient;
import org.talbevan.android.sidamp.ui.components.BaseComponent;
import org.talbevan.android.sidamp.ui.components.CCheckBox;
import org.talbevan.android.sidamp.ui.components.CCheckBoxValue;
import org.talbevan.android.sidamp.ui.components.CDialog;
import org.talbevan.android.sidamp.ui.components.CFrame;
import org.talbevan.android.sidamp.ui.components.CFrameText;
import org.talbevan.android.sidamp.ui.components.CKeyboard;
import org.talbevan.android.sidamp.ui.components.CList;
import org.talbevan.android.sidamp.ui.components.COscilloscope;
import org.talbevan.android.sidamp.ui.components.CPlayerButtons;
import org.talbevan.android.sidamp.ui.components.CPlayerSeeker;
import org.talbevan.android.sidamp.ui.components.CProgress;
import org.talbevan.android.sidamp.ui.components.CText;
import org.talbevan.android.sidamp.ui.components.CTextScroller;
import org.talbevan.android.sidamp.ui.components.model.Alignment;
import org.talbevan.android.sidamp.ui.components.model.Gravity;
import org.talbevan.android.sidamp.ui.views.VisualizationView;
import org.talbevan.android.sidamp.utils.DebugLog;
import org.talbevan.android.sidamp.utils.DisplayUtils;
import org.talbevan.android.sidamp.utils.DownloadFileCallback;
import org.talbevan.android.sidamp.utils.StringUtils;
import org.talbevan.android.sidamp.utils.UnzipFileCallback;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves both as the grid's touch listener (onClick) and as the Visualizer's capture listener.
 * Both paths read and write the same component fields, viewState and silenceTimer.
 */
public class MainViewController implements PETSCIIView.PETSCIIListener, Visualizer.OnDataCaptureListener {

    private Activity activity; // activity

    /**
     * Character grid that everything is drawn into; its screen width and height, set in
     * initializeView, are the coordinate space of every component position below.
     */
    private PETSCIIView view; // PETSCII view
    /**
     * Pixel overlay placed over the grid. initializeVizView sizes it from the grid's measured
     * size, and onWaveFormDataCapture feeds it the same bytes as the oscilloscope component.
     */
    private VisualizationView vizView; // Visualization view

    /**
     * Read once in initializeView; picks the grid size, the dialog and progress rows, the about
     * text and the oscilloscope layout.
     */
    private boolean isLandscape;
    /**
     * Pixel size of the display, used only to derive fontSize.
     */
    private Pair<Integer, Integer> displaySize; // display size
    /**
     * Grid size as (columns, rows): 40 by 25 in landscape, 24 by 40 in portrait.
     */
    private Pair<Integer, Integer> screenSize; // screen size in characters
    private int fontSize; // font size

    /**
     * Draw order and hit-test order in one list. updateView draws from first to last, so later
     * entries overwrite earlier ones; onClick searches from last to first, so the topmost visible,
     * enabled component gets the touch. buildView clears and refills it.
     */
    private ArrayList<BaseComponent> viewComponents;

    private CFrameText titleBar;
    private CText titleBarMenu;

    private CFrameText navButtonPlayer;
    private CFrameText navButtonPlaylists;
    private CFrameText navButtonFiles;

    private CFrame mainWindow;
    private CText mainPlayerInfo;
    private CCheckBox mainPlayerVoice1;
    private CCheckBox mainPlayerVoice2;
    private CCheckBox mainPlayerVoice3;
    private CCheckBox mainPlayerDigi;
    private COscilloscope mainPlayerOscilloscope;
    private CList mainPlaylist;
    private CList mainFiles;
    /**
     * Like progress and confirmationDialog, non-null only while shown. It lives in a field so
     * buildView can append it again after clearing the list.
     */
    private CKeyboard keyboard;
    private CCheckBox mainSettingsDefaultKeyboard;
    private CCheckBox mainSettingsCheckForHvsc;
    private CCheckBoxValue mainSettingsDefaultSongLength;
    private CCheckBoxValue mainSettingsSkipOnSilence;
    private CText mainAbout;
    /**
     * progress, confirmationDialog and keyboard keep their objects across buildView; only their
     * list entries are rebuilt. Their hide methods both remove the entry and null the field.
     */
    private CProgress progress;
    private CDialog confirmationDialog;

    private CFrame playerBar;
    private CTextScroller playerSongLabel;
    private CPlayerSeeker playerSeeker;
    private CText playerCurrentTimeLabel;
    private CText playerTotalTimeLabel;
    private CText playerCurrentSongLabel;
    private CText playerTotalSongsLabel;
    private CPlayerButtons playerButtons;

    /**
     * Frame and list are shown and hidden together; isActionMenuVisible requires both flags.
     */
    private CFrame actionMenuFrame;
    private CList actionMenu;

    /**
     * 1 selects the small oscilloscope layout, 2 the layout that fills the main window;
     * toggleVisualizerSize flips between them.
     */
    private int visualizerSize = 1;

    /**
     * Created only by startVisualizer once the service is bound and audio recording is permitted.
     * While it is null no waveform captures arrive, so neither the oscilloscope data nor
     * skip-on-silence is updated.
     */
    private Visualizer visualizer; // Visualizer
    private PlaybackService playbackService; // Playback service
    /**
     * Set by the connection callbacks; the guarded call sites check it together with
     * playbackService != null.
     */
    private boolean playbackServiceBound; // Playback service is bound
    /**
     * Doubles as the started flag: startService returns early when it is set, and stopService
     * returns early when it is not.
     */
    private Intent playbackIntent; // Playback service intent
    private ServiceConnection playbackServiceConnection; // SERVICE CONNECTION TO PLAYBACK SERVICE
    private BroadcastReceiver broadcastReceiver; // Broadcast receiver for headphones

    /**
     * Holds the device's version (set in checkHvsc) until a server reply offering a first or newer
     * archive replaces it; the download then reads its URL and version from this object.
     */
    private HvscVersion latestHvsc = new HvscVersion();
    /**
     * Archive version reported by the service for the device. It is passed to every search, and 0
     * selects the first-download dialog in checkHvsc.
     */
    private int userHvsc = 0;

    /**
     * Start of the current silent stretch in milliseconds; 0 while no stretch is being timed.
     */
    private long silenceTimer = 0;

    /**
     * Time of the last back press that showed the leave hint; set at construction.
     */
    private long leaveAppTimer = System.currentTimeMillis();
    /**
     * Milliseconds within which a second back press exits instead of showing the hint again.
     */
    private static final long LEAVE_APP_TIME = 1000;

    /**
     * Selects which main-window components updateMainWindowState shows, and which list receives
     * drags in onClick.
     */
    private ViewState viewState = ViewState.PLAYER; // VIEW STATE

    private ServiceClient serviceClient;
    private Preferences preferences;

    /**
     * Log tag for DebugLog: the simple class name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Only stores the collaborators and creates the REST client and the preference store. Nothing
     * is built or bound here, so initializeView, buildView and startService must follow before
     * anything shows on screen.
     */
    public MainViewController(Activity activity, PETSCIIView view, VisualizationView vizView) {

        this.viewComponents = new ArrayList<>();

        this.activity = activity;
        this.view = view;
        this.vizView = vizView;

        this.serviceClient = new ServiceClient();
        this.preferences = new Preferences(activity);
    }

    /**
     * Start service
     */
    public void startService() {

        // Starts the service and also binds to it. Starting it as well as binding keeps it running
        // after the binding ends, until stopService stops it. A second call is ignored because
        // playbackIntent is already set.
        if (playbackIntent != null) {
            return;
        }

        playbackIntent = new Intent(activity, PlaybackService.class);

        // The connection is kept in a field because unbindService in stopService must receive the
        // same instance.
        playbackServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast assumes the service hands back its PlaybackServiceBinder; getService
                // returns the instance that every later call uses.
                PlaybackService.PlaybackServiceBinder binder = (PlaybackService.PlaybackServiceBinder) service;
                // get service
                playbackService = binder.getService();
                playbackServiceBound = true;

                // Order matters. The visualizer needs the bound service for its audio session id,
                // and checkHvsc reads the local version from the service, so both run only after
                // the fields above are set. Each reconnection repeats the version check.
                startVisualizer();

                // Check HVSC
                checkHvsc();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The platform calls this when the connection is lost, not on unbindService.
                // playbackService keeps its old reference, but every guarded call site also checks
                // playbackServiceBound.
                playbackServiceBound = false;

                stopVisualizer();
            }
        };

        // BIND_AUTO_CREATE would create the service for the binding anyway; the explicit start is
        // what lets it outlive the unbind.
        activity.startService(playbackIntent);
        activity.bindService(playbackIntent, playbackServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Stop service
     */
    public void stopService() {

        // Undoes startService in reverse order: unbind and release the visualizer, then stop the
        // service and drop the references so guarded call sites treat it as gone.
        if (playbackIntent == null) {
            return;
        }

        // UNBIND; onServiceDisconnected does not run for it, so the visualizer is stopped here.
        activity.unbindService(playbackServiceConnection);
        stopVisualizer();

        // destroy service
        activity.stopService(playbackIntent);
        playbackService = null;
        playbackServiceBound = false;
    }

    /**
     * Register receiver
     */
    public void registerReceiver() {

        // Pauses playback when a headset is unplugged. Headset-plug broadcasts are sticky, so
        // registering can deliver the last one at once; if it reports unplugged while music plays,
        // playback pauses immediately.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Headphones
                if (intent.getAction() != null &&
                        intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    // The platform's state extra is 0 for unplugged and 1 for plugged. -1 marks a
                    // missing extra and, like plugging in, falls through the switch with no
                    // effect.
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            // check if service bound
                            if (playbackService != null && playbackServiceBound &&
                                    playbackService.isPlayerPlaying()) {
                                // pause song
                                playbackService.pauseSong();
                            }
                            break;
                    }
                }
            }
        };
        // Register headset plug receiver
        activity.registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    /**
     * Unregister receiver
     */
    public void unregisterReceiver() {

        // Unregister headset plug receiver
        activity.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Each failed precondition returns silently and leaves visualizer null. It is called only from
     * onServiceConnected, so a later attempt happens only on the next connection.
     */
    private void startVisualizer() {
        if (visualizer != null) {
            return;
        }
        // check if service bound
        if (playbackService == null || !playbackServiceBound) {
            return;
        }
        // check Record Audio permission
        int permissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO);
        // The platform refuses to create a Visualizer without RECORD_AUDIO, so the check comes
        // first; no request for the permission is made here.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // init and start Visualizer
        visualizer = new Visualizer(playbackService.getPlayerAudioTrackSessionId());
        // Capture size may be changed only while a Visualizer is disabled, so it is disabled
        // first. It then gets the largest supported size (index 1 of the range) and this listener
        // at the maximum rate for waveform data only, and is enabled last.
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate(), true, false);
        visualizer.setEnabled(true);
    }

    private void stopVisualizer() {
        // Returns at once when there is nothing to release, so repeated calls from stopService and
        // onServiceDisconnected do nothing more.
        if (visualizer == null) {
            return;
        }
        // Stops capture, then frees the Visualizer, so startVisualizer makes a new one.
        visualizer.setEnabled(false);
        visualizer.release();
        visualizer = null;
    }

    /**
     * Skips the toast when the activity is gone or finishing. Any exception from creating or
     * showing it is printed and swallowed, so network and task callbacks that report errors here
     * never throw from this call.
     */
    private void showToast(String msg, int toastLength) {
        if (activity != null && !activity.isFinishing()) {
            try {
                Toast.makeText(activity.getApplicationContext(), msg, toastLength).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // ****************************************************************************************
    // ******************************************************** INITIALIZE VIEW ***** INIT *****
    // ****************************************************************************************

    public void initializeView() {
        // Sets up the grid by orientation. The grid size is fixed, and the font size is derived
        // from it and the display size. The overlay layout is posted because the view's measured
        // size is known only after the next layout pass.
        isLandscape = DisplayUtils.Companion.isLandscape();
        displaySize = DisplayUtils.Companion.getDisplaySize();

        // Example: in landscape the grid is 40 columns by 25 rows; in portrait it is 24 by 40.
        screenSize = new Pair<>(isLandscape ? 40 : 24, isLandscape ? 25 : 40);
        fontSize = DisplayUtils.Companion.getFontSize(displaySize, screenSize);

        // From here on, touches on the grid arrive through onClick.
        view.setListener(this); // set PETSCII listener
        view.setScreenWidth(screenSize.getFirst());
        view.setScreenHeight(screenSize.getSecond());
        // No border, so cells start at the view's edge; initializeVizView divides the whole
        // measured size by cell counts.
        view.setBorderSize(new Rect(0, 0, 0, 0));
        view.setFontSize(fontSize);
        view.fillWithColor(14);
        view.fillWithChar(PETSCIIChars.UPPERCASE[32]);
        view.invalidate();

        view.post(this::initializeVizView);
    }

    /**
     * Sizes and places the pixel overlay in grid units. It shows the overlay only for the small
     * oscilloscope in portrait player view with a song loaded, and hides it in every other case.
     * It is re-run when the action menu opens or closes, on entering player view and on size
     * changes, because these change the overlay's width or visibility.
     */
    public void initializeVizView() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vizView.getLayoutParams();

        // The divisors 24 and 40 are the portrait grid's columns and rows, so these cell sizes
        // match only in portrait, the one orientation in which the overlay is made visible.
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();

        int marginRight = layoutParams.rightMargin;
        int marginBottom = layoutParams.bottomMargin;

        // cell size in pixels
        int width = measuredWidth / 24;
        // Half a cell of left margin. Example: a measured width of 1080 px gives 45 px cells and a
        // 22 px margin.
        int marginLeft = width / 2;

        // Zero height means the view has not been measured yet; the layout params stay untouched
        // until a later call.
        if (measuredHeight == 0) {
            return;
        }
        // While the action menu is open the overlay narrows to 10 cells (450 px in the example);
        // otherwise it spans 23 cells (1035 px).
        if (isActionMenuVisible()) {
            layoutParams.width = width * 10;
        } else {
            layoutParams.width = width * 23;
        }
        // Two rows tall. Example: 1920 px / 40 gives 48 px rows, so the overlay is 96 px high, and
        // the top margin is 48 × 18.25 = 876 px, 18.25 rows down.
        int height = measuredHeight / 40;
        layoutParams.height = height * 2;

        int marginTop = (int) (height * 18.25f);
        layoutParams.setMargins(marginLeft, marginTop,
                marginRight, marginBottom);

        // Portrait orientation at main player
        if (!isLandscape && viewState == ViewState.PLAYER && visualizerSize == 1 &&
                (playbackService != null && playbackService.getCurrentSongInfo() != null)) {
            // Visible only in portrait, in player view, at the small size and with a loaded song
            // from a non-null service.
            vizView.setVisibility(View.GONE);
            vizView.setVisibility(View.VISIBLE);
            vizView.invalidate();
        } else {
            vizView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds every component from scratch for the current grid. The order of the build calls is
     * the draw order: bars and main window first, then the action menu above them.
     * updateVisualizerSize runs last, so its choice about the overlay's visibility, when it makes
     * one, overrides the one made in updateMainWindowState.
     */
    public void buildView() {

        // clear all
        viewComponents.clear();

        buildTitleBar();
        buildNavigationBar();
        buildMainWindow();
        buildPlayerBar();
        buildActionMenu();
        updateMainWindowState();

        updateVisualizerSize();

        // add dialog if visible
        if (confirmationDialog != null) {
            // align dialog
            confirmationDialog.setPosition(
                    (view.getScreenWidth() - Views.DIALOG_CONFIRMATION_WIDTH) / 2,
                    (isLandscape ? 6 : 12)
            );
            // The dialog object survives the rebuild because only the list was cleared. It is
            // re-centred for the new width (row 6 in landscape, 12 in portrait, as in showDialog),
            // its buttons are recomputed from that position, and it is appended after the base
            // components so it draws on top.
            confirmationDialog.repositionButtons();
            // add to view components list
            viewComponents.add(confirmationDialog);
        }

        // add progress if visible
        if (progress != null) {
            // align progress
            progress.setPosition(
                    (view.getScreenWidth() - Views.PROGRESS_WIDTH) / 2,
                    (isLandscape ? 9 : 15)
            );
            // add to view components list
            viewComponents.add(progress);
        }

        // add keyboard if visible
        if (keyboard != null) {
            // Bottom-centred, so its last row lies on the grid's last row, as in showKeyboard.
            keyboard.setPosition(
                    (view.getScreenWidth() - Views.KEYBOARD_WIDTH) / 2,
                    view.getScreenHeight() - Views.KEYBOARD_HEIGHT
            );
            // add to view components list
            viewComponents.add(keyboard);
        }
    }

    /**
     * The title bar spans the full width at the top. Its menu button is a separate text component
     * laid over the right end and added later, so the button wins the hit test over the bar.
     */
    private void buildTitleBar() {
        // Action Bar
        String actionMenuTitle = "\n" +
                activity.getString(R.string.action_menu).toUpperCase();

        // add title bar
        titleBar = new CFrameText();
        titleBar.tag = Views.TITLE_BAR_TAG;
        titleBar.color = 14;
        // title bar text
        titleBar.text = activity.getString(R.string.title_bar, activity.getString(R.string.app_name),
                "v" + BuildConfig.VERSION_NAME);
        // title bar size and position
        titleBar.setPosition(0, 0);
        titleBar.setDimensions(view.getScreenWidth(), Views.TITLE_BAR_HEIGHT);
        // add to view components list
        viewComponents.add(titleBar);

        // title bar button action menu
        titleBarMenu = new CText();
        // onClick sends any tag starting with TITLE_BAR_TAG to onClickTitleBarButtons, which then
        // looks for this button's tag inside it.
        titleBarMenu.tag = Views.TITLE_BAR_BUTTON_MENU_TAG;
        titleBarMenu.color = 14;
        // text
        titleBarMenu.text = actionMenuTitle;
        // size and position
        titleBarMenu.setPosition(view.getScreenWidth() - actionMenuTitle.length(), 0);
        // The leading newline counts in the length, so the button is one cell wider than its
        // label. Example: a 4-letter label gives 5 cells, placed at x 35 on a 40-column grid.
        titleBarMenu.setDimensions(actionMenuTitle.length(), Views.TITLE_BAR_HEIGHT);
        // add to view components list
        viewComponents.add(titleBarMenu);
    }

    /**
     * Places three framed buttons side by side, each two cells wider than its label for the frame,
     * and centres them as a group under the title bar. Example: labels of 6, 9 and 6 letters on a
     * 40-column grid give modWidth 27 and start (40 − 27) / 2 = 6, so the buttons sit at x 6, 14
     * and 25 with widths 8, 11 and 8.
     */
    private void buildNavigationBar() {
        String navigationBarPlayerText = activity.getString(R.string.navigation_bar_player).toUpperCase();
        String navigationBarPlaylistsText = activity.getString(R.string.navigation_bar_playlists).toUpperCase();
        String navigationBarFilesText = activity.getString(R.string.navigation_bar_browse).toUpperCase();

        int modWidth = navigationBarPlayerText.length() + 2 +
                navigationBarPlaylistsText.length() + 2 +
                navigationBarFilesText.length() + 2;

        int modStartX = (view.getScreenWidth() - modWidth) / 2;

        // build Navigation buttons
        // nav button player
        navButtonPlayer = new CFrameText();
        navButtonPlayer.tag = Views.NAVIGATION_BAR_BUTTON_PLAYER_TAG;
        navButtonPlayer.color = 14;
        // button text
        navButtonPlayer.text = navigationBarPlayerText;
        // button position and dimension
        navButtonPlayer.setPosition(modStartX, Views.TITLE_BAR_HEIGHT);
        navButtonPlayer.setDimensions(
                navigationBarPlayerText.length() + 2,
                Views.NAVIGATION_BAR_HEIGHT
        );
        // add to view components list
        viewComponents.add(navButtonPlayer);

        // nav button playlist
        navButtonPlaylists = new CFrameText();
        navButtonPlaylists.tag = Views.NAVIGATION_BAR_BUTTON_PLAYLISTS_TAG;
        navButtonPlaylists.color = 14;
        // button text
        navButtonPlaylists.text = navigationBarPlaylistsText;
        // button position and dimension
        navButtonPlaylists.setPosition(navButtonPlayer.width + modStartX, Views.TITLE_BAR_HEIGHT);
        navButtonPlaylists.setDimensions(
                navigationBarPlaylistsText.length() + 2,
                Views.NAVIGATION_BAR_HEIGHT
        );
        // add to view components list
        viewComponents.add(navButtonPlaylists);

        // nav button files
        navButtonFiles = new CFrameText();
        navButtonFiles.tag = Views.NAVIGATION_BAR_BUTTON_FILES_TAG;
        navButtonFiles.color = 14;
        // button text
        navButtonFiles.text = navigationBarFilesText;
        // button position and dimension
        navButtonFiles.setPosition(modStartX + navButtonPlayer.width + navButtonPlaylists.width, Views.TITLE_BAR_HEIGHT);
        navButtonFiles.setDimensions(
                navigationBarFilesText.length() + 2,
                Views.NAVIGATION_BAR_HEIGHT
        );
        // add to view components list
        viewComponents.add(navButtonFiles);
    }

    /**
     * The main window fills the grid between the top bars and the player bar. Components for every
     * view are built here hidden, and updateMainWindowState shows the set for viewState. Inner
     * components are inset by one cell from the frame on each side.
     */
    private void buildMainWindow() {
        // The about text has separate landscape and portrait strings, picked once per build.
        int aboutStringId = isLandscape ? R.string.text_about_landscape : R.string.text_about_portrait;

        // main window
        mainWindow = new CFrame();
        mainWindow.tag = Views.MAIN_WINDOW_TAG;
        mainWindow.color = 14;
        // main window size and position
        mainWindow.setPosition(0, Views.TITLE_BAR_HEIGHT + Views.NAVIGATION_BAR_HEIGHT);
        mainWindow.setDimensions(
                view.getScreenWidth(),
                view.getScreenHeight() - Views.ALL_BAR_HEIGHTS
        );
        // add to view components list
        viewComponents.add(mainWindow);

        // main window player info
        mainPlayerInfo = new CText();
        mainPlayerInfo.tag = Views.MAIN_WINDOW_PLAYER_INFO_TAG;
        mainPlayerInfo.color = 14;
        mainPlayerInfo.visible = false;
        // other variables
        mainPlayerInfo.setPosition(mainWindow.x + 1, mainWindow.y + 1);
        // Player info is a 16-column text column at the left; in landscape the small oscilloscope
        // starts one column after it.
        mainPlayerInfo.setDimensions(
                16,
                mainWindow.height - 2);
        // add to view components list
        viewComponents.add(mainPlayerInfo);

        // main window voice 1 button
        mainPlayerVoice1 = new CCheckBox();
        mainPlayerVoice1.tag = Views.VOICE_BAR_VOICE1_TAG;
        mainPlayerVoice1.color = 14;
        mainPlayerVoice1.visible = false;
        mainPlayerVoice1.enabled = true;
        // other variables
        mainPlayerVoice1.alignment = Alignment.BOTTOM;
        mainPlayerVoice1.text = activity.getString(R.string.player_voice, 1);
        // Checkbox states are loaded from preferences on every rebuild, so they show what
        // onClickVoiceButtons last saved.
        mainPlayerVoice1.checked = preferences.isVoice1Enabled();
        // The four voice boxes share the column four cells from the right edge. Each is 3 by 2
        // cells, three rows apart at offsets 1, 4, 7 and 10.
        mainPlayerVoice1.setPosition(mainWindow.width - 4, mainWindow.y + 1);
        mainPlayerVoice1.setDimensions(3, 2);
        // add to view components list
        viewComponents.add(mainPlayerVoice1);

        // main window voice 2 button
        mainPlayerVoice2 = new CCheckBox();
        mainPlayerVoice2.tag = Views.VOICE_BAR_VOICE2_TAG;
        mainPlayerVoice2.color = 14;
        mainPlayerVoice2.visible = false;
        mainPlayerVoice2.enabled = true;
        // other variables
        mainPlayerVoice2.alignment = Alignment.BOTTOM;
        mainPlayerVoice2.text = activity.getString(R.string.player_voice, 2);
        mainPlayerVoice2.checked = preferences.isVoice2Enabled();
        mainPlayerVoice2.setPosition(mainWindow.width - 4, mainWindow.y + 4);
        mainPlayerVoice2.setDimensions(3, 2);
        // add to view components list
        viewComponents.add(mainPlayerVoice2);

        // main window voice 3 button
        mainPlayerVoice3 = new CCheckBox();
        mainPlayerVoice3.tag = Views.VOICE_BAR_VOICE3_TAG;
        mainPlayerVoice3.color = 14;
        mainPlayerVoice3.visible = false;
        mainPlayerVoice3.enabled = true;
        // other variables
        mainPlayerVoice3.alignment = Alignment.BOTTOM;
        mainPlayerVoice3.text = activity.getString(R.string.player_voice, 3);
        mainPlayerVoice3.checked = preferences.isVoice3Enabled();
        mainPlayerVoice3.setPosition(mainWindow.width - 4, mainWindow.y + 7);
        mainPlayerVoice3.setDimensions(3, 2);
        // add to view components list
        viewComponents.add(mainPlayerVoice3);

        // main window voice digi button
        mainPlayerDigi = new CCheckBox();
        mainPlayerDigi.tag = Views.VOICE_BAR_DIGI_TAG;
        mainPlayerDigi.color = 14;
        mainPlayerDigi.visible = false;
        mainPlayerDigi.enabled = true;
        // other variables
        mainPlayerDigi.alignment = Alignment.BOTTOM;
        mainPlayerDigi.text = activity.getString(R.string.player_digi);
        mainPlayerDigi.checked = preferences.isDigiEnabled();
        mainPlayerDigi.setPosition(mainWindow.width - 4, mainWindow.y + 10);
        mainPlayerDigi.setDimensions(3, 2);
        // add to view components list
        viewComponents.add(mainPlayerDigi);

        // main window voice oscilloscope
        mainPlayerOscilloscope = new COscilloscope();
        // Position and size are set later, in updateVisualizerSize.
        mainPlayerOscilloscope.tag = Views.MAIN_WINDOW_PLAYER_OSCILLOSCOPE_TAG;
        mainPlayerOscilloscope.color = 14;
        mainPlayerOscilloscope.enabled = true;
        mainPlayerOscilloscope.visible = false;
        // add to view components list
        viewComponents.add(mainPlayerOscilloscope);

        // Playlist
        mainPlaylist = new CList();
        // The playlist and files lists share the same inner rectangle; updateMainWindowState makes
        // at most one of them visible.
        mainPlaylist.tag = Views.MAIN_WINDOW_PLAYLISTS_TAG;
        mainPlaylist.color = 14;
        mainPlaylist.visible = false;
        // list items
        mainPlaylist.emptyMessage = activity.getString(R.string.label_no_items);
        // size and position
        mainPlaylist.setPosition(mainWindow.x + 1, mainWindow.y + 1);
        mainPlaylist.setDimensions(
                mainWindow.width - 2,
                mainWindow.height - 2);
        // add to view components list
        viewComponents.add(mainPlaylist);

        // Files
        mainFiles = new CList();
        mainFiles.tag = Views.MAIN_WINDOW_FILES_TAG;
        mainFiles.color = 14;
        mainFiles.visible = false;
        // list items
        mainFiles.emptyMessage = activity.getString(R.string.label_no_items);
        // size and position
        mainFiles.setPosition(mainWindow.x + 1, mainWindow.y + 1);
        mainFiles.setDimensions(
                mainWindow.width - 2,
                mainWindow.height - 2);
        // add to view components list
        viewComponents.add(mainFiles);

        // Settings Default keyboard
        mainSettingsDefaultKeyboard = new CCheckBox();
        mainSettingsDefaultKeyboard.tag = Views.MAIN_WINDOW_SETTINGS_DEFAULT_KEYBOARD_TAG;
        mainSettingsDefaultKeyboard.color = 14;
        mainSettingsDefaultKeyboard.visible = false;
        mainSettingsDefaultKeyboard.enabled = true;
        // other variables
        mainSettingsDefaultKeyboard.text = activity.getString(R.string.settings_enable_default_keyboard);
        mainSettingsDefaultKeyboard.checked = preferences.isDefaultKeyboardEnabled();
        mainSettingsDefaultKeyboard.setPosition(mainWindow.x + 1, mainWindow.y + 1);
        // Settings rows are one cell high and stacked on every second row from the window's first
        // inner row, in this order: keyboard, HVSC check, song length, silence skip.
        mainSettingsDefaultKeyboard.setDimensions(mainWindow.width - 2, 1);
        // add to view components list
        viewComponents.add(mainSettingsDefaultKeyboard);

        // Settings check for HVSC
        mainSettingsCheckForHvsc = new CCheckBox();
        mainSettingsCheckForHvsc.tag = Views.MAIN_WINDOW_SETTINGS_CHECK_FOR_HVSC_TAG;
        mainSettingsCheckForHvsc.color = 14;
        mainSettingsCheckForHvsc.visible = false;
        mainSettingsCheckForHvsc.enabled = true;
        // other variables
        mainSettingsCheckForHvsc.text = activity.getString(R.string.settings_enable_check_for_hvsc);
        mainSettingsCheckForHvsc.checked = preferences.isCheckForHvscEnabled();
        mainSettingsCheckForHvsc.setPosition(
                mainWindow.x + 1,
                mainSettingsDefaultKeyboard.y + 2
        );
        mainSettingsCheckForHvsc.setDimensions(mainWindow.width - 2, 1);
        // add to view components list
        viewComponents.add(mainSettingsCheckForHvsc);

        // Settings default song length checkbox value
        mainSettingsDefaultSongLength = new CCheckBoxValue();
        mainSettingsDefaultSongLength.tag = Views.MAIN_WINDOW_SETTINGS_DEFAULT_SONG_LENGTH_TAG;
        mainSettingsDefaultSongLength.color = 14;
        mainSettingsDefaultSongLength.visible = false;
        mainSettingsDefaultSongLength.enabled = true;
        // other variables
        mainSettingsDefaultSongLength.text = activity.getString(R.string.settings_default_song_length);
        // The component gets the range 1 to 8 for the default song length, starting from the saved
        // value.
        mainSettingsDefaultSongLength.value = preferences.getDefaultSongLength();
        mainSettingsDefaultSongLength.minValue = 1;
        mainSettingsDefaultSongLength.maxValue = 8;
        mainSettingsDefaultSongLength.setPosition(
                mainWindow.x + 1,
                mainSettingsCheckForHvsc.y + 2
        );
        mainSettingsDefaultSongLength.setDimensions(mainWindow.width - 2, 1);
        // add to view components list
        viewComponents.add(mainSettingsDefaultSongLength);

        // Settings skip on silence checkbox value
        mainSettingsSkipOnSilence = new CCheckBoxValue();
        mainSettingsSkipOnSilence.tag = Views.MAIN_WINDOW_SETTINGS_SKIP_ON_SILENCE_TAG;
        mainSettingsSkipOnSilence.color = 14;
        mainSettingsSkipOnSilence.visible = false;
        mainSettingsSkipOnSilence.enabled = true;
        // other variables
        mainSettingsSkipOnSilence.text = activity.getString(R.string.settings_skip_on_silence);
        mainSettingsSkipOnSilence.value = preferences.getSkipOnSilence();
        // Range 0 to 5. onWaveFormDataCapture treats 0 as off and any other value as seconds of
        // silence before skipping.
        mainSettingsSkipOnSilence.minValue = 0;
        mainSettingsSkipOnSilence.maxValue = 5;
        mainSettingsSkipOnSilence.setPosition(
                mainWindow.x + 1,
                mainSettingsDefaultSongLength.y + 2
        );
        mainSettingsSkipOnSilence.setDimensions(mainWindow.width - 2, 1);
        // add to view components list
        viewComponents.add(mainSettingsSkipOnSilence);

        // About
        mainAbout = new CText();
        mainAbout.tag = Views.MAIN_WINDOW_ABOUT_TAG;
        mainAbout.color = 14;
        mainAbout.visible = false;
        // label text
        mainAbout.text = activity.getString(aboutStringId);
        // position menu
        mainAbout.setPosition(mainWindow.x + 1, mainWindow.y + 1);
        mainAbout.setDimensions(
                mainWindow.width - 2,
                mainWindow.height - 2);
        // add to view components list
        viewComponents.add(mainAbout);
    }

    /**
     * The player bar takes the bottom PLAYER_BAR_HEIGHT rows. Inside the frame come the song
     * label, the seeker one row below it, then the time labels with the centred buttons, then the
     * song counters.
     */
    private void buildPlayerBar() {
        // player bar
        playerBar = new CFrame();
        playerBar.color = 14;
        // Disabled, so the hit test in onClick skips the frame itself.
        playerBar.enabled = false;
        // player bar size and position
        playerBar.setPosition(0, view.getScreenHeight() - Views.PLAYER_BAR_HEIGHT);
        playerBar.setDimensions(view.getScreenWidth(), Views.PLAYER_BAR_HEIGHT);
        // add to view components list
        viewComponents.add(playerBar);

        // player bar song label
        playerSongLabel = new CTextScroller();
        playerSongLabel.color = 14;
        // size and position
        playerSongLabel.setPosition(playerBar.x + 1, playerBar.y + 1);
        playerSongLabel.setDimensions(playerBar.width - 2, 1);
        // add to view components list
        viewComponents.add(playerSongLabel);

        // player bar seeker
        playerSeeker = new CPlayerSeeker();
        playerSeeker.color = 14;
        // size and position
        playerSeeker.setPosition(playerBar.x + 1, playerSongLabel.y + 1);
        playerSeeker.setDimensions(playerBar.width - 2,
                1);
        // add to view components list
        viewComponents.add(playerSeeker);

        // player bar label - CURRENT TIME
        playerCurrentTimeLabel = new CText();
        playerCurrentTimeLabel.color = 14;
        // other variables
        playerCurrentTimeLabel.setPosition(playerBar.x + 1, playerSeeker.y + 1);
        playerCurrentTimeLabel.setDimensions(Views.PLAYER_BAR_TIME_LABEL_WIDTH, 1);
        // add to view components list
        viewComponents.add(playerCurrentTimeLabel);

        // player bar label - TOTAL TIME
        playerTotalTimeLabel = new CText();
        playerTotalTimeLabel.color = 14;
        // other variables
        playerTotalTimeLabel.gravity = Gravity.RIGHT;
        // Right-aligned and ending one cell before the right edge, mirroring the current-time
        // label on the left.
        playerTotalTimeLabel.setPosition(playerBar.width - Views.PLAYER_BAR_TIME_LABEL_WIDTH - 1, playerSeeker.y + 1);
        playerTotalTimeLabel.setDimensions(Views.PLAYER_BAR_TIME_LABEL_WIDTH, 1);
        // add to view components list
        viewComponents.add(playerTotalTimeLabel);

        // player bar label - CURRENT SONG
        playerCurrentSongLabel = new CText();
        playerCurrentSongLabel.color = 14;
        // other variables
        playerCurrentSongLabel.setPosition(playerBar.x + 1, playerCurrentTimeLabel.y + 1);
        // Counters are 4 cells wide, one at each end of the row below the time labels.
        playerCurrentSongLabel.setDimensions(4, 1);
        // add to view components list
        viewComponents.add(playerCurrentSongLabel);

        // player bar label - TOTAL SONGS
        playerTotalSongsLabel = new CText();
        playerTotalSongsLabel.color = 14;
        // other variables
        playerTotalSongsLabel.gravity = Gravity.RIGHT;
        // One row below the total-time label, on the same row as the current-song counter.
        playerTotalSongsLabel.setPosition(playerBar.width - 4 - 1, playerTotalTimeLabel.y + 1);
        playerTotalSongsLabel.setDimensions(4, 1);
        // add to view components list
        viewComponents.add(playerTotalSongsLabel);

        // player bar buttons
        playerButtons = new CPlayerButtons();
        playerButtons.tag = Views.PLAYER_BAR_BUTTONS_TAG;
        playerButtons.color = 14;
        // other variables
        playerButtons.playerState = PlayerState.PAUSED;
        // Centred horizontally on the time-label row, between the two time labels.
        playerButtons.setPosition((playerBar.width - Views.PLAYER_BAR_BUTTONS_WIDTH) / 2, playerSeeker.y + 1);
        playerButtons.setDimensions(Views.PLAYER_BAR_BUTTONS_WIDTH, Views.PLAYER_BAR_BUTTONS_HEIGHT);
        // add to view components list
        viewComponents.add(playerButtons);
    }

    /**
     * The frame sits at the right edge just under the title bar, 14 cells wide and two rows per
     * item plus the border. With the nine items from buildActionMenuItems it is 20 rows tall, and
     * the list inside is 12 by 18.
     */
    private void buildActionMenu() {
        // create action menu items
        ArrayList<String> menuItems = buildActionMenuItems();

        // add action menu
        actionMenuFrame = new CFrame();
        actionMenuFrame.tag = Views.ACTION_MENU_TAG;
        actionMenuFrame.color = 14;
        actionMenuFrame.visible = false;
        // other params
        actionMenuFrame.setPosition(
                view.getScreenWidth() - 12 - 2,
                Views.TITLE_BAR_HEIGHT
        );
        actionMenuFrame.setDimensions(
                14,
                (menuItems.size() * 2) + 2
        );
        // add to view components list
        viewComponents.add(actionMenuFrame);

        // add action menu list
        actionMenu = new CList();
        actionMenu.tag = Views.ACTION_MENU_LIST_TAG;
        actionMenu.color = 14;
        actionMenu.visible = false;
        // list items
        actionMenu.items = buildActionMenuItems();
        // size and position
        actionMenu.setPosition(
                actionMenuFrame.x + 1,
                actionMenuFrame.y + 1
        );
        actionMenu.setDimensions(
                actionMenuFrame.width - 2,
                actionMenuFrame.height - 2
        );
        // add to view components list
        viewComponents.add(actionMenu);
    }

    /**
     * Builds the nine menu labels in the fixed order that onItemClickActionMenu switches on by
     * index, so adding or reordering an item means changing both. The SID model and filter labels
     * embed the current preference values, so the list is rebuilt after each change.
     */
    private ArrayList<String> buildActionMenuItems() {
        // 0 => main player label
        String actionMenuItemMainPlayer = activity.getString(R.string.action_menu_player).toUpperCase();
        // 1 => SID model type
        String[] sidModelTypes = activity.getResources().getStringArray(R.array.song_info_sid_model);
        // The stored SID model indexes the model-name array; the cycle in onItemClickActionMenu
        // keeps it in 0 to 2.
        String actionMenuItemSidModelMode = activity.getString(R.string.action_menu_player_sid,
                sidModelTypes[preferences.getSidModel()]).toUpperCase();
        // 2 => filter mode
        String[] filterModes = activity.getResources().getStringArray(R.array.filter_state);
        // The stored filter mode indexes the filter-name array; the cycle in onItemClickActionMenu
        // keeps it in 0 to 3.
        String actionMenuItemFilterMode = activity.getString(R.string.action_menu_player_filter,
                filterModes[preferences.getFilter()]).toUpperCase();
        // 3 => Playlist label
        String actionMenuItemPlaylist = activity.getString(R.string.action_menu_playlist).toUpperCase();
        // 4 => Add to playlist
        String actionMenuItemPlaylistAdd = activity.getString(R.string.action_menu_playlist_add).toUpperCase();
        // 5 => Remove from playlist
        String actionMenuItemPlaylistRemove = activity.getString(R.string.action_menu_playlist_remove).toUpperCase();
        // 6 => Remove obsolete
        String actionMenuItemPlaylistCleanUp = activity.getString(R.string.action_menu_playlist_clean_up).toUpperCase();
        // 7 => Settings label
        String actionMenuItemSettings = activity.getString(R.string.action_menu_settings).toUpperCase();
        // 8 => About label
        String actionMenuItemAbout = activity.getString(R.string.action_menu_about).toUpperCase();
        // init list
        ArrayList<String> actionMenuItems = new ArrayList<>();
        // add 0 => player menu label
        actionMenuItems.add(actionMenuItemMainPlayer);
        // add 1 => SID model type
        actionMenuItems.add(actionMenuItemSidModelMode);
        // add 2 => filter mode
        actionMenuItems.add(actionMenuItemFilterMode);
        // add 3 => Playlist label
        actionMenuItems.add(actionMenuItemPlaylist);
        // add 4 => Add to playlist
        actionMenuItems.add(actionMenuItemPlaylistAdd);
        // add 5 => Remove from playlist
        actionMenuItems.add(actionMenuItemPlaylistRemove);
        // add 6 => Remove obsolete
        actionMenuItems.add(actionMenuItemPlaylistCleanUp);
        // add 7 => Settings label
        actionMenuItems.add(actionMenuItemSettings);
        // add 8 => About label
        actionMenuItems.add(actionMenuItemAbout);
        // return built items
        return actionMenuItems;
    }

    // UPDATE VIEW ********************************************************************** UPDATE *****
    // ****************************************************************************************

    public void updateView() {
        // Draws one frame. It refreshes the player texts from the service, draws the visible
        // components onto the grid in list order, then requests a redraw. Before buildView the
        // list is empty and nothing happens. Nothing here clears cells, so a hidden component's
        // characters stay until something else is drawn over them.
        if (viewComponents == null || viewComponents.isEmpty()) {
            return;
        }
        // update player info
        updateMainPlayerInfo();
        // update player bar
        updatePlayerBar();
        // view components
        for (BaseComponent component : viewComponents) {
            if (component.visible) {
                component.onDraw(view);
            }
        }
        // invalidate view
        view.invalidate();
    }

    /**
     * Without a bound service nothing changes. With a song, the info text is refreshed and, in
     * player view, the voice boxes and oscilloscope are shown. Without a song they are hidden and
     * the player bar gets the no-song label, which updatePlayerBar leaves alone.
     */
    private void updateMainPlayerInfo() {
        // check if service bound
        if (playbackService == null || !playbackServiceBound) {
            return;
        }
        // if current song exists
        SidTune currentSongInfo = playbackService.getCurrentSongInfo();
        if (currentSongInfo != null) {
            // set label
            mainPlayerInfo.text = StringUtils.Companion.formatSongInfo(activity.getResources(), currentSongInfo);
            // show voice buttons
            if (viewState == ViewState.PLAYER) {
                // Re-shows what the no-song branch hid, once a song loads while the player view is
                // open.
                mainPlayerVoice1.visible = true;
                mainPlayerVoice2.visible = true;
                mainPlayerVoice3.visible = true;
                mainPlayerDigi.visible = true;
                mainPlayerOscilloscope.visible = true;
            }
        } else {
            // update label
            playerSongLabel.setText(activity.getString(R.string.player_bar_no_song_label));
            // hide voice buttons
            mainPlayerVoice1.visible = false;
            mainPlayerVoice2.visible = false;
            mainPlayerVoice3.visible = false;
            mainPlayerDigi.visible = false;
            mainPlayerOscilloscope.visible = false;
        }
    }

    /**
     * Copies position, duration, song numbers and play state from the service on each frame. The
     * same elapsed-time and duration values feed both the seeker and the formatted time labels.
     */
    private void updatePlayerBar() {
        // check if service bound
        if (playbackService == null || !playbackServiceBound) {
            return;
        }
        // if current song exists
        SidTune currentSongInfo = playbackService.getCurrentSongInfo();
        if (currentSongInfo != null) {
            // SONG LABEL
            String songName = StringUtils.Companion.formatSongInfoForPlayerBar(activity.getResources(), currentSongInfo);
            playerSongLabel.setText(songName);
            // PLAYER SEEKER
            playerSeeker.currentTime = playbackService.getPlayerElapsedTime();
            playerSeeker.totalTime = playbackService.getCurrentSongDuration();
            // CURRENT TIME LABEL
            playerCurrentTimeLabel.text = StringUtils.Companion.formatMillis(playbackService.getPlayerElapsedTime());
            // TOTAL TIME LABEL
            playerTotalTimeLabel.text = StringUtils.Companion.formatMillis(playbackService.getCurrentSongDuration());
            // CURRENT SONG LABEL
            playerCurrentSongLabel.text = String.valueOf(playbackService.getCurrentSong());
            // TOTAL SONGS LABEL
            playerTotalSongsLabel.text = String.valueOf(currentSongInfo.getSongs());
            // BUTTONS STATE
            if (playbackService.isPlayerPlaying()) {
                playerButtons.playerState = PlayerState.PLAYING;
            } else {
                playerButtons.playerState = PlayerState.PAUSED;
            }
        } else {
            // With no song loaded the buttons show the paused state.
            playerButtons.playerState = PlayerState.PAUSED;
        }
    }

    /**
     * Places the oscilloscope for visualizerSize. At size 1 in landscape it sits right of the
     * 16-column info text on the left half; for example, a 40-column window gives x 18 and width
     * (38 / 2) − 1 = 18, ending before the voice boxes at column 36. At size 1 in portrait it
     * spans the inner width, 13 rows high, starting 14 rows below the window top. Size 2 fills the
     * whole inner window in either orientation.
     */
    private void updateVisualizerSize() {
        int newX;
        int newWidth;
        int newY;
        int newHeight;

        // size 1 = small oscilloscope next to player info
        if (visualizerSize == 1) {
            // position
            newX = isLandscape ? mainPlayerInfo.x + mainPlayerInfo.width + 1 : mainPlayerInfo.x;
            newWidth = isLandscape ? (((mainWindow.width - 2) / 2) -
                    1) : mainWindow.width - 2;
            newY = isLandscape ? mainWindow.y + 1 :
                    mainWindow.y + 14;
            newHeight = isLandscape ? mainWindow.height - 2 :
                    13;
            // COscilloscope data divider
            mainPlayerOscilloscope.dataDivider = isLandscape ? 24 :
                    20;
            // At the small size in portrait initializeVizView shows the visualization view in the
            // player view with a song; the large size hides it.
            if (!isLandscape) {
                initializeVizView();
            }
        } else {
            // position
            newX = mainWindow.x + 1;
            newWidth = mainWindow.width - 2;
            newY = mainWindow.y + 1;
            newHeight = mainWindow.height - 2;
            // COscilloscope data divider
            mainPlayerOscilloscope.dataDivider = isLandscape ? 24 :
                    10;
            // The overlay is shown only at size 1, so the large size hides it.
            vizView.setVisibility(View.GONE);
        }
        // set new position
        mainPlayerOscilloscope.setPosition(newX, newY);
        mainPlayerOscilloscope.setDimensions(newWidth, newHeight);
    }

    /**
     * Hides and disables every main-window component, then shows and enables only the set for
     * viewState, so components from the previous view never stay clickable. Lists get fresh items
     * from the service and scroll back to the top on each switch. The files button reads as search
     * only while browsing, which is what makes a second press switch to search.
     */
    private void updateMainWindowState() {
        // hide all
        //  PLAYER
        mainPlayerInfo.visible = false;
        mainPlayerInfo.enabled = false;
        mainPlayerVoice1.visible = false;
        mainPlayerVoice1.enabled = false;
        mainPlayerVoice2.visible = false;
        mainPlayerVoice2.enabled = false;
        mainPlayerVoice3.visible = false;
        mainPlayerVoice3.enabled = false;
        mainPlayerDigi.visible = false;
        mainPlayerDigi.enabled = false;
        mainPlayerOscilloscope.visible = false;
        mainPlayerOscilloscope.enabled = false;
        //  PLAYLIST
        mainPlaylist.visible = false;
        mainPlaylist.enabled = false;
        //  FILES
        mainFiles.visible = false;
        mainFiles.enabled = false;
        //  SETTINGS
        mainSettingsDefaultKeyboard.visible = false;
        mainSettingsDefaultKeyboard.enabled = false;
        mainSettingsCheckForHvsc.visible = false;
        mainSettingsCheckForHvsc.enabled = false;
        mainSettingsDefaultSongLength.visible = false;
        mainSettingsDefaultSongLength.enabled = false;
        mainSettingsSkipOnSilence.visible = false;
        mainSettingsSkipOnSilence.enabled = false;
        //  ABOUT
        mainAbout.visible = false;
        mainAbout.enabled = false;
        //  VIZ
        vizView.setVisibility(View.GONE);

        // default file navigation button
        navButtonFiles.text = activity.getString(R.string.navigation_bar_browse).toUpperCase();

        // show view
        switch (viewState) {
            // MAIN PLAYER
            case PLAYER:
                // show player info
                mainPlayerInfo.visible = true;
                mainPlayerInfo.enabled = true;
                // show voice buttons
                mainPlayerVoice1.visible = true;
                mainPlayerVoice1.enabled = true;
                mainPlayerVoice2.visible = true;
                mainPlayerVoice2.enabled = true;
                mainPlayerVoice3.visible = true;
                mainPlayerVoice3.enabled = true;
                mainPlayerDigi.visible = true;
                mainPlayerDigi.enabled = true;
                // Oscilloscope
                mainPlayerOscilloscope.visible = true;
                mainPlayerOscilloscope.enabled = true;
                // init visualization view
                initializeVizView();
                break;
            // PLAYLIST
            case PLAYLIST:
                // set items
                mainPlaylist.items = playbackService.getPlaylistItems();
                mainPlaylist.listOffset = 0;
                mainPlaylist.gravity = Gravity.LEFT;
                // show list
                mainPlaylist.visible = true;
                mainPlaylist.enabled = true;
                break;
            // FILES
            case BROWSE:
                // change nav button
                navButtonFiles.text = activity.getString(R.string.navigation_bar_search).toUpperCase();
                // set items
                mainFiles.items = playbackService.getFileList();
                mainFiles.listOffset = 0;
                mainFiles.gravity = Gravity.LEFT;
                // show list
                mainFiles.visible = true;
                mainFiles.enabled = true;
                break;
            // SEARCH
            case SEARCH:
                // set items
                mainFiles.items = playbackService.getSearchList();
                mainFiles.listOffset = 0;
                // Search results are right-aligned; browse and playlist lists are left-aligned.
                mainFiles.gravity = Gravity.RIGHT;
                // show list
                mainFiles.visible = true;
                mainFiles.enabled = true;
                break;
            // SETTINGS
            case SETTINGS:
                mainSettingsDefaultKeyboard.visible = true;
                mainSettingsDefaultKeyboard.enabled = true;
                mainSettingsCheckForHvsc.visible = true;
                mainSettingsCheckForHvsc.enabled = true;
                mainSettingsDefaultSongLength.visible = true;
                mainSettingsDefaultSongLength.enabled = true;
                mainSettingsSkipOnSilence.visible = true;
                mainSettingsSkipOnSilence.enabled = true;
                break;
            // ABOUT
            case ABOUT:
                // show label
                mainAbout.visible = true;
                mainAbout.enabled = true;
                break;
        }
    }

    // ********************************************************** DIALOG ********************************
    // ****************************************************************************************************

    /**
     * Show dialog
     *
     * @param tag          Dialog tag
     * @param message      Text message
     * @param positiveText Positive button text
     * @param negativeText Negative button text
     */
    private void showDialog(String tag, String message, String positiveText, String negativeText) {
        // Creates a dialog and appends it, so it draws above everything and is hit first. onClick
        // routes its touches by the prefix of this tag, which is how DIALOG_DOWNLOAD_HVSC_TAG
        // clicks reach their handler.
        int dialogTop = isLandscape ? 6 : 12;

        // dialog
        confirmationDialog = new CDialog();
        confirmationDialog.tag = tag;
        confirmationDialog.color = 14;
        // dialog text
        confirmationDialog.text = message;
        // positive button
        confirmationDialog.buttonPositive.color = 14;
        confirmationDialog.buttonPositive.text = positiveText;
        // negative button
        confirmationDialog.buttonNegative.color = 14;
        confirmationDialog.buttonNegative.text = negativeText;
        // build dialog
        confirmationDialog.setPosition((view.getScreenWidth() - Views.DIALOG_CONFIRMATION_WIDTH) / 2, dialogTop);
        confirmationDialog.setDimensions(Views.DIALOG_CONFIRMATION_WIDTH, Views.DIALOG_CONFIRMATION_HEIGHT);
        // calculate buttons
        confirmationDialog.repositionButtons();
        // add to view components list
        viewComponents.add(confirmationDialog);
    }

    private void hideDialog() {
        // Removing the entry and nulling the field together keep isDialogVisible and buildView
        // consistent. With no dialog, remove(null) finds nothing and the field stays null.
        viewComponents.remove(confirmationDialog);
        confirmationDialog = null;
    }

    private boolean isDialogVisible() {
        // True only while the dialog is both set and in the list; onClick and onBackPressed use it
        // to give the dialog priority over what lies beneath.
        return confirmationDialog != null && viewComponents.contains(confirmationDialog);
    }

    // ********************************************************** PROGRESS ********************************
    // ****************************************************************************************************

    /**
     * Show progress dialog
     *
     * @param tag        Progress tag
     * @param firstLine  First row text label
     * @param secondLine Second row text label
     */
    private void showProgress(String tag, String firstLine, String secondLine) {
        // The progress box is centred on row 9 in landscape or 15 in portrait. Its two lines are
        // later replaced by PROGRESS_UPDATE messages through onMessageEvent, and it stays until
        // hideProgress.
        int startY = isLandscape ? 9 : 15;
        // progress
        progress = new CProgress();
        progress.tag = tag;
        progress.color = 14;
        // progress size and position
        progress.setPosition((view.getScreenWidth() - Views.PROGRESS_WIDTH) / 2, startY);
        progress.setDimensions(Views.PROGRESS_WIDTH, Views.PROGRESS_HEIGHT);
        // set labels
        progress.setTextFirstLine(firstLine);
        progress.setTextSecondLine(secondLine);
        // add to view components list
        viewComponents.add(progress);
    }

    private void hideProgress() {
        // Called from the download callbacks and the task's onPostExecute. With no progress box
        // shown, removing null finds nothing.
        viewComponents.remove(progress);
        progress = null;
    }

    // ********************************************************** KEYBOARD ********************************
    // ****************************************************************************************************

    /**
     * Show keyboard
     *
     * @param tag   Keyboard tag
     * @param value Keyboard value
     */
    private void showKeyboard(String tag, String value) {
        // check if default keyboard enabled or not
        if (!preferences.isDefaultKeyboardEnabled()) {
            // keyboard
            keyboard = new CKeyboard();
            // With the default-keyboard preference off, an on-grid keyboard is appended at the
            // bottom centre and its submit tag comes back through onClick. With the preference on,
            // the system input dialog is used instead and no grid keyboard is created.
            keyboard.tag = tag;
            keyboard.color = 14;
            // keyboard size and position
            keyboard.setPosition((view.getScreenWidth() - Views.KEYBOARD_WIDTH) / 2,
                    view.getScreenHeight() - Views.KEYBOARD_HEIGHT);
            keyboard.setDimensions(Views.KEYBOARD_WIDTH, Views.KEYBOARD_HEIGHT);
            // add to view components list
            viewComponents.add(keyboard);
        } else {
            showKeyboardSys(value);
        }
    }

    /**
     * Shows a platform AlertDialog with a text field. OK searches the device's archive version,
     * userHvsc, for the typed text and replaces the files list; an empty entry changes nothing.
     * Back and Cancel close the dialog, but a touch outside does not.
     */
    private void showKeyboardSys(String value) {
        View dialogContentView = LayoutInflater.from(activity).inflate(R.layout.dialog_input, null, false);
        // dialog EditText
        EditText dialogInputEditText = dialogContentView.findViewById(R.id.editText);
        dialogInputEditText.setHint(R.string.hint_search);
        dialogInputEditText.requestFocus();
        // dialog builder
        AlertDialog.Builder inputAlertDialogBuilder = new AlertDialog.Builder(activity);
        inputAlertDialogBuilder.setView(dialogContentView);
        inputAlertDialogBuilder.setCancelable(true);
        // dialog title
        inputAlertDialogBuilder.setTitle(R.string.navigation_bar_search);
        // dialog buttons
        inputAlertDialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // get search string
            String query = dialogInputEditText.getEditableText().toString();
            // check if query is not empty
            if (!TextUtils.isEmpty(query)) {
                // Results replace the files list directly while viewState stays SEARCH, so a later
                // updateMainWindowState reloads getSearchList instead.
                mainFiles.items = playbackService.searchHvscForQuery(userHvsc, query);
                mainFiles.listOffset = 0;
                mainFiles.gravity = Gravity.RIGHT;
            }
        });
        inputAlertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        // create and show edit dialog
        AlertDialog dialog = inputAlertDialogBuilder.show();
        // set dialog not cancelable touching outside
        dialog.setCanceledOnTouchOutside(false);
    }

    private void hideKeyboard() {
        // Also reached when leaving search after the system dialog was used; keyboard is then
        // null, remove finds nothing, and the field stays null.
        viewComponents.remove(keyboard);
        keyboard = null;
    }

    private boolean isKeyboardVisible() {
        return keyboard != null && viewComponents.contains(keyboard);
    }

    // ****************************************************************************************************
    // ******************************************************* ACTIONS ********** ACTIONS ******************
    // ****************************************************************************************************

    private void showActionMenu() {
        // display border
        actionMenuFrame.visible = true;
        // display menu list
        actionMenu.visible = true;
    }

    /**
     * In landscape a block of cells near the right edge is filled with spaces first. Hidden
     * components are no longer drawn, and updateView does not clear cells, so this removes what
     * the menu left there.
     */
    private void hideActionMenu() {
        // clear action menu leftovers on screen
        if (isLandscape) {
            view.fillWithChar(
                    ' ',
                    view.getScreenWidth() - 8,
                    3,
                    view.getScreenWidth() - 1,
                    5
            );
        }
        // hide border
        actionMenuFrame.visible = false;
        // hide menu list
        actionMenu.visible = false;
    }

    private boolean isActionMenuVisible() {
        return actionMenuFrame.visible && actionMenu.visible;
    }

    /**
     * Only flips between 1 and 2; the caller must then run updateVisualizerSize to apply the
     * change.
     */
    private void toggleVisualizerSize() {
        // change size
        if (visualizerSize == 1) {
            visualizerSize = 2;
        } else {
            visualizerSize = 1;
        }
    }

    // *******************************************************************************************************
    // ******************************************************** BACK PRESSED ******** BACK PRESSED **********
    // *******************************************************************************************************

    /**
     * Check for back was pressed and react properly
     *
     * @return True if event is consumed or false if activity can be closed
     */
    public boolean onBackPressed() {
        // check if keyboard enabled
        if (isKeyboardVisible()) {
            // Back closes the topmost overlay first, in this order: keyboard, dialog, action menu,
            // and each close consumes the press. With nothing open, the first press shows a hint
            // and consumes it; a second press within LEAVE_APP_TIME returns false so the activity
            // may close.
            hideKeyboard();
            return true;
        }
        // check if dialog is enabled
        if (isDialogVisible()) {
            hideDialog();
            return true;
        }
        // check if action menu visible
        if (isActionMenuVisible()) {
            hideActionMenu();
            // update view
            initializeVizView();
        } else {
            // Example: the hint is shown at 10 000 ms. A press at 10 600 ms is 600 ms later, not
            // above 1000, so it returns false. A press at 11 500 ms is 1500 ms later, so it shows
            // the hint again and restarts the window.
            long currentTime = System.currentTimeMillis();
            if (currentTime - leaveAppTimer > LEAVE_APP_TIME) {
                leaveAppTimer = currentTime;
                showToast(activity.getString(R.string.text_leave_app), Toast.LENGTH_SHORT);
                return true;
            }
            // exit app
            return false;
        }
        return true;
    }

    // **************************************************************************************************
    // ************************************************ EVENT BUS MESSAGE ************ EVENT BUS MESSAGE **
    // **************************************************************************************************

    /**
     * Check for message event
     *
     * @param messageEvent Message event
     * @return True if message event consumed
     */
    public boolean onMessageEvent(MessageEvent messageEvent) {
        // Only progress updates are handled. They count as consumed even when no progress box is
        // showing; every other type returns false.
        switch (messageEvent.getMessageType()) {
            case PROGRESS_UPDATE:
                // check if progress is visible
                if (progress != null) {
                    // The cast relies on PROGRESS_UPDATE events being MessageProgressUpdate
                    // instances, which is what DownloadHvscTask posts.
                    MessageProgressUpdate updateProgressEvent = (MessageProgressUpdate) messageEvent;
                    progress.setTextFirstLine(updateProgressEvent.getTitle());
                    progress.setTextSecondLine(updateProgressEvent.getMessage());
                }
                return true;
        }
        return false;
    }

    // **************************************************************************************************
    // ************************************************ VISUALIZER ********* VISUALIZER ***** VISUALIZER *
    // **************************************************************************************************

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        // check if service bound
        if (playbackService == null || !playbackServiceBound) {
            // Handles each waveform capture from startVisualizer. Without a bound service the
            // capture is dropped. While paused the data is replaced by zeros, so the display goes
            // flat and the capture counts as silent. Silent data is also passed on as zeros rather
            // than as the constant value the capture held.
            return;
        }
        // check if playing
        if (!playbackService.isPlayerPlaying()) {
            bytes = new byte[bytes.length];
        }
        // check if all samples are equal (silence)
        byte value = 0;
        // silence stays true only when every sample equals the first one, meaning the captured
        // waveform is flat. The first differing byte ends the scan.
        boolean silence = true;
        value = bytes[0];
        for (byte aByte : bytes) {
            if (aByte != value) {
                silence = false;
                break;
            }
        }
        // silence while all voices are enabled
        if (preferences.isVoice1Enabled() && preferences.isVoice2Enabled() &&
                preferences.isVoice3Enabled() && silence) {
            // flush buffer with zeros
            bytes = new byte[bytes.length];
            // handle silence time
            int skipOnSilenceTime = preferences.getSkipOnSilence();
            // check for skip
            if (skipOnSilenceTime > 0 && playbackService.isPlayerPlaying()) {
                // Timing needs a non-zero setting and active playback, and only while all three
                // voice preferences are on. The first silent capture records the start; later ones
                // compare the elapsed time with the setting in seconds. Example: a setting of 3
                // and a start at 20 000 ms; a capture at 23 001 ms is 3001 ms later, over 3000, so
                // the timer resets and nextSong is called.
                if (this.silenceTimer == 0L) {
                    this.silenceTimer = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - this.silenceTimer > (skipOnSilenceTime * 1000L)) {
                        this.silenceTimer = 0L;
                        // next song
                        playbackService.nextSong();
                    }
                }
            }
        } else {
            // Any sound, or any of the three voices switched off, ends the stretch, so the next
            // silence starts a fresh count.
            silenceTimer = 0L;
        }
        // update visualization view
        vizView.updateVisualizer(bytes);
        // update oscilloscope
        mainPlayerOscilloscope.data = bytes;
    }

    /**
     * startVisualizer requested waveform data only, so this never receives data; the listener
     * interface requires it.
     */
    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
    }

    // **************************************************************************************************************
    // ******************************************************************************************** GESTURE LISTENER
    // **************************************************************************************************************

    private boolean touchActive;

    /**
     * Receives every touch event in grid coordinates. While a finger is down, down and move events
     * go straight to the playlist in playlist view or to the files list in every other view, so
     * the list sees the whole gesture. The hand-off is skipped when the action menu or an overlay
     * is open. Only the lift (ACTION_UP) runs the hit test and the actions below.
     */
    @Override
    public void onClick(int eventType, int posX, int posY) {

        // check ACTION DOWN and UP
        if (eventType == MotionEvent.ACTION_DOWN) {
            touchActive = true;
        } else if (eventType == MotionEvent.ACTION_UP) {
            touchActive = false;
        }
        if (touchActive && !isActionMenuVisible() && !isDialogVisible() && !isKeyboardVisible()) {
            if (viewState == ViewState.PLAYLIST) {
                mainPlaylist.onClick(eventType, posX, posY);
            } else {
                mainFiles.onClick(eventType, posX, posY);
            }
            return;
        }
        // if get touch event only
        if (eventType != MotionEvent.ACTION_UP) {
            // When the menu or an overlay is open, down and move events end here unused.
            return;
        }
        // check if view components exist
        if (viewComponents == null || viewComponents.isEmpty()) {
            return;
        }
        // get last viewStates first
        String touchedViewTag = null;
        // Searches from the end of the list, the component drawn last, so overlays and the action
        // menu win over what lies beneath. The first component whose onClick returns a tag handles
        // the touch, and the loop stops.
        for (int i = viewComponents.size() - 1; i >= 0; i--) {
            // get view component
            BaseComponent component = viewComponents.get(i);
            // check if view component is visible and enabled
            if (!component.visible || !component.enabled) {
                continue;
            }
            // handle virtual keyboard
            if (!(component instanceof CKeyboard) && isKeyboardVisible()) {
                // While the grid keyboard is shown, reaching any other eligible component first
                // closes the keyboard and consumes the touch. Keys are handled only when the
                // keyboard is the first visible, enabled component found by this search.
                hideKeyboard();
                return;
            }
            // check if touched
            if ((touchedViewTag = component.onClick(eventType, posX, posY)) != null) {
                // debug tag
                DebugLog.Companion.d(tag, touchedViewTag);
                // title bar buttons
                if (touchedViewTag.startsWith(Views.TITLE_BAR_TAG)) {
                    // Each branch tests the returned tag's prefix and the first match handles it;
                    // a tag that matches no branch is only logged.
                    onClickTitleBarButtons(touchedViewTag);
                }
                // action menu items
                else if (touchedViewTag.startsWith(Views.ACTION_MENU_LIST_TAG)) {
                    onItemClickActionMenu(touchedViewTag);
                }
                // navigation bar buttons
                else if (touchedViewTag.startsWith(Views.NAVIGATION_BAR_TAG)) {
                    onClickNavigationBarButtons(touchedViewTag);
                }
                // files/playlist items click
                else if (touchedViewTag.startsWith(Views.MAIN_WINDOW_FILES_TAG) || touchedViewTag.startsWith(Views.MAIN_WINDOW_PLAYLISTS_TAG)) {
                    onItemClickFileList(touchedViewTag);
                }
                // voice buttons
                else if (touchedViewTag.startsWith(Views.VOICE_BAR_TAG)) {
                    onClickVoiceButtons(touchedViewTag);
                }
                // oscilloscope
                else if (touchedViewTag.startsWith(Views.MAIN_WINDOW_PLAYER_OSCILLOSCOPE_TAG)) {
                    // Tapping the oscilloscope switches between the small and large layouts and
                    // re-places it at once.
                    toggleVisualizerSize();
                    updateVisualizerSize();
                }
                // SETTINGS DEFAULT KEYBOARD
                else if (touchedViewTag.startsWith(Views.MAIN_WINDOW_SETTINGS_DEFAULT_KEYBOARD_TAG)) {
                    onClickSettingsDefaultKeyboard();
                }
                // SETTINGS CHECK FOR HVSC
                else if (touchedViewTag.startsWith(Views.MAIN_WINDOW_SETTINGS_CHECK_FOR_HVSC_TAG)) {
                    onClickSettingsCheckForHvsc();
                }
                // SETTINGS DEFAULT SONG LENGTH
                else if (touchedViewTag.startsWith(Views.MAIN_WINDOW_SETTINGS_DEFAULT_SONG_LENGTH_TAG)) {
                    onClickSettingsDefaultSongLength();
                }
                // SETTINGS SKIP ON SILENCE
                else if (touchedViewTag.startsWith(Views.MAIN_WINDOW_SETTINGS_SKIP_ON_SILENCE_TAG)) {
                    onClickSettingsSkipOnSilence();
                }
                // player bar buttons
                else if (touchedViewTag.startsWith(Views.PLAYER_BAR_BUTTONS_TAG)) {
                    onClickPlayerButtons(touchedViewTag);
                }
                // HVSC download dialog buttons
                else if (touchedViewTag.startsWith(Views.DIALOG_DOWNLOAD_HVSC_TAG)) {
                    onClickDialogDownloadHvscButtons(touchedViewTag);
                }
                // keyboard submit
                else if (touchedViewTag.contains(Views.KEYBOARD_SUBMIT_TAG) && isKeyboardVisible()) {
                    // Keyboard submits are matched by substring anywhere in the tag, and only
                    // while the keyboard is still shown.
                    onSubmitKeyboard(touchedViewTag);
                }
                // Stops after the first component that claimed the touch, even when no branch
                // matched its tag.
                break;
            }
        }
    }

    // **************************************************************************************************************
    // ******************************************************************************************** TITLE BAR *********
    // **************************************************************************************************************

    private void onClickTitleBarButtons(String touchedViewTag) {

        // Toggles the action menu, then re-lays the overlay, whose width depends on whether the
        // menu is open.
        if (touchedViewTag.contains(Views.TITLE_BAR_BUTTON_MENU_TAG)) {
            if (!isActionMenuVisible()) {
                showActionMenu();
            } else {
                hideActionMenu();
            }
            // update preview
            initializeVizView();
        }
    }

    // **************************************************************************************************************
    // ******************************************************************************************** ACTION MENU *******
    // **************************************************************************************************************

    private void onItemClickActionMenu(String touchedViewTag) {
        // Acts only on list-item clicks; the index is the item's position in buildActionMenuItems'
        // order. Items 1 and 2 change a setting and return with the menu still open. Every other
        // item falls through to close the menu and re-lay the overlay, including an index that
        // matches no branch.
        if (touchedViewTag.contains(Views.LIST_ITEM_CLICK_TAG)) {
            // get clicked menu item id
            int itemPos = actionMenu.getItemPositionFromTag(touchedViewTag);
            // 0 => player view
            if (itemPos == 0) {
                // set player state
                viewState = ViewState.PLAYER;
                // update main window state
                updateMainWindowState();
            }
            // 1 => SID Model
            else if (itemPos == 1) {
                // Cycles 0 → 1 → 2 → 0. The value is saved before it is passed to the service, and
                // the current song is reloaded after the setting changes.
                int newSidModel = preferences.getSidModel() + 1;
                if (newSidModel > 2) {
                    newSidModel = 0;
                }
                preferences.setSidModel(newSidModel);

                playbackService.setPlayerCfgSidModel(newSidModel);
                playbackService.reloadSong();
                // update SID mode label, keep menu open
                actionMenu.items = buildActionMenuItems();
                return;
            }
            // 2 => filter mode
            else if (itemPos == 2) {
                // Cycles 0 to 3. 0 turns the filter off with bias 0; 1, 2 and 3 turn it on with
                // bias 8.0, 0.0 and 0.5. Example: a stored 3 becomes 4, which wraps to 0, filter
                // off.
                int newFilter = preferences.getFilter() + 1;
                if (newFilter > 3) {
                    newFilter = 0;
                }
                preferences.setFilter(newFilter);

                switch (newFilter) {
                    case 1:
                        playbackService.setPlayerCfgFilter(true);
                        playbackService.setPlayerCfgFilterBias(8.0f);
                        break;
                    case 2:
                        playbackService.setPlayerCfgFilter(true);
                        playbackService.setPlayerCfgFilterBias(0.0f);
                        break;
                    case 3:
                        playbackService.setPlayerCfgFilter(true);
                        playbackService.setPlayerCfgFilterBias(0.5f);
                        break;
                    // filter off
                    default:
                        playbackService.setPlayerCfgFilter(false);
                        playbackService.setPlayerCfgFilterBias(0.0f);
                        break;
                }
                // update filter mode label, keep menu open
                actionMenu.items = buildActionMenuItems();
                return;
            }
            // 3 => Playlist
            else if (itemPos == 3) {
                // set playlist view state
                viewState = ViewState.PLAYLIST;
                // update main window state
                updateMainWindowState();
            }
            // 4 => Add song to playlist
            else if (itemPos == 4) {
                // check if song is selected
                if (playbackService.getCurrentSongInfo() != null) {
                    // add and display item
                    if (playbackService.addToPlaylist()) {
                        // Adding and removing need a loaded song. On success the displayed
                        // playlist items are refreshed at once, and the toast names the service's
                        // playlist title.
                        mainPlaylist.items = playbackService.getPlaylistItems();
                        showToast(activity.getString(R.string.text_playlist_add_success,
                                playbackService.getPlaylistTitle()), Toast.LENGTH_SHORT);
                    } else {
                        showToast(activity.getString(R.string.text_playlist_add_error,
                                playbackService.getPlaylistTitle()), Toast.LENGTH_SHORT);
                    }
                } else {
                    showToast(activity.getString(R.string.text_playlist_error), Toast.LENGTH_SHORT);
                }
            }
            // 5 => Remove song from playlist
            else if (itemPos == 5) {
                // check if song is selected
                if (playbackService.getCurrentSongInfo() != null) {
                    // remove and display item
                    if (playbackService.removeFromPlaylist()) {
                        mainPlaylist.items = playbackService.getPlaylistItems();
                        showToast(activity.getString(R.string.text_playlist_remove_success,
                                playbackService.getPlaylistTitle()), Toast.LENGTH_SHORT);
                    } else {
                        showToast(activity.getString(R.string.text_playlist_remove_error,
                                playbackService.getPlaylistTitle()), Toast.LENGTH_SHORT);
                    }
                } else {
                    showToast(activity.getString(R.string.text_playlist_error), Toast.LENGTH_SHORT);
                }
            }
            // 6 => Remove obsolete files from playlist
            else if (itemPos == 6) {
                // Only a true result refreshes the list and shows a toast; false gives no
                // feedback.
                if (playbackService.cleanUpPlaylist()) {
                    // displayed playlist items
                    mainPlaylist.items = playbackService.getPlaylistItems();
                    showToast(activity.getString(R.string.text_playlist_clean_up,
                            playbackService.getPlaylistTitle()), Toast.LENGTH_SHORT);
                }
            }
            // 7 => Settings
            else if (itemPos == 7) {
                // set settings view state
                viewState = ViewState.SETTINGS;
                // update main window state
                updateMainWindowState();
            }
            // 8 => About
            else if (itemPos == 8) {
                // set about view state
                viewState = ViewState.ABOUT;
                // update main window state
                updateMainWindowState();
            }
            // hide action menu
            hideActionMenu();
            // update view
            initializeVizView();
        }
    }

    // **************************************************************************************************************
    // ******************************************************************************************** NAVIGATION BAR ****
    // **************************************************************************************************************

    private void onClickNavigationBarButtons(String touchedViewTag) {

        // The player and playlist buttons set the view directly. The files button enters browse
        // from any other view; pressed again it toggles between browse and search, opening the
        // keyboard on entering search and closing it on leaving. The main window is refreshed
        // afterwards in every case, even for an unrecognised tag.
        if (touchedViewTag.contains(Views.NAVIGATION_BAR_BUTTON_PLAYER_TAG)) {
            // set player view state
            viewState = ViewState.PLAYER;
        } else if (touchedViewTag.contains(Views.NAVIGATION_BAR_BUTTON_PLAYLISTS_TAG)) {
            // set playlist view state
            viewState = ViewState.PLAYLIST;
        } else if (touchedViewTag.contains(Views.NAVIGATION_BAR_BUTTON_FILES_TAG)) {
            // set file view state
            // check if in search mode
            if (viewState == ViewState.BROWSE || viewState == ViewState.SEARCH) {
                if (viewState == ViewState.BROWSE) {
                    viewState = ViewState.SEARCH;
                    showKeyboard(Views.KEYBOARD_SEARCH_TAG, "");
                } else {
                    viewState = ViewState.BROWSE;
                    hideKeyboard();
                }
            } else {
                // set browse view state
                viewState = ViewState.BROWSE;
            }
        }
        // update main window state
        updateMainWindowState();
    }

    // **************************************************************************************************************
    // ******************************************************************************************** CLICK VOICE *******
    // **************************************************************************************************************

    private void onClickVoiceButtons(String touchedViewTag) {
        // Saves each box's checked value as it stands after its own onClick returned, then applies
        // it to the service if bound. Voices are numbered 1 to 3, and the digi box sets digi
        // boost. With the service unbound, only the preference changes.
        if (touchedViewTag.contains(Views.VOICE_BAR_VOICE1_TAG)) {
            preferences.setVoice1Enabled(mainPlayerVoice1.checked);
            if (playbackService != null && playbackServiceBound) {
                playbackService.setPlayerCfgVoiceEnabled(1, mainPlayerVoice1.checked);
            }
        } else if (touchedViewTag.contains(Views.VOICE_BAR_VOICE2_TAG)) {
            preferences.setVoice2Enabled(mainPlayerVoice2.checked);
            if (playbackService != null && playbackServiceBound) {
                playbackService.setPlayerCfgVoiceEnabled(2, mainPlayerVoice2.checked);
            }
        } else if (touchedViewTag.contains(Views.VOICE_BAR_VOICE3_TAG)) {
            preferences.setVoice3Enabled(mainPlayerVoice3.checked);
            if (playbackService != null && playbackServiceBound) {
                playbackService.setPlayerCfgVoiceEnabled(3, mainPlayerVoice3.checked);
            }
        } else if (touchedViewTag.contains(Views.VOICE_BAR_DIGI_TAG)) {
            preferences.setDigiEnabled(mainPlayerDigi.checked);
            if (playbackService != null && playbackServiceBound) {
                playbackService.setPlayerCfgDigiBoost(mainPlayerDigi.checked);
            }
        }
    }

    // **************************************************************************************************************
    // ******************************************************************************************** CLICK FILES *******
    // **************************************************************************************************************

    private void onItemClickFileList(String touchedViewTag) {
        // check if returned item is clicked
        if (touchedViewTag.contains(Views.LIST_ITEM_CLICK_TAG)) {
            // Reached for both files and playlist tags; the service interprets the position using
            // the current viewState. A true result reloads the file list from the top.
            if (playbackService == null || !playbackServiceBound) {
                return;
            }
            // get item position from tag
            int itemPos = mainFiles.getItemPositionFromTag(touchedViewTag);
            // try to handle item click
            if (playbackService.handleItemClick(itemPos, viewState)) {
                // reload files and display
                mainFiles.items = playbackService.getFileList();
                mainFiles.listOffset = 0;
            }
        }
    }

    // **************************************************************************************************************
    // *********************************************************************** SETTINGS DEFAULT KEYBOARD
    // **************************************************************************************************************

    private void onClickSettingsDefaultKeyboard() {
        // Save default keyboard preference
        preferences.setDefaultKeyboardEnabled(mainSettingsDefaultKeyboard.checked);
    }

    // **************************************************************************************************************
    // *********************************************************************** SETTINGS CHECK FOR HVSC
    // **************************************************************************************************************

    private void onClickSettingsCheckForHvsc() {
        // Save check for HVSC enabled preference
        preferences.setCheckForHvscEnabled(mainSettingsCheckForHvsc.checked);
    }

    // **************************************************************************************************************
    // *********************************************************************** SETTINGS DEFAULT SONG LENGTH
    // **************************************************************************************************************

    private void onClickSettingsDefaultSongLength() {
        // Set default song length
        preferences.setDefaultSongLength(mainSettingsDefaultSongLength.value);
    }

    // **************************************************************************************************************
    // *********************************************************************** SETTINGS SKIP ON SILENCE
    // **************************************************************************************************************

    private void onClickSettingsSkipOnSilence() {
        // Set skip on silence
        preferences.setSkipOnSilence(mainSettingsSkipOnSilence.value);
    }

    // **************************************************************************************************************
    // ****************************************************************************************** CLICK PLAYER BUTTONS
    // **************************************************************************************************************

    private void onClickPlayerButtons(String touchedViewTag) {
        // reset silence timer
        silenceTimer = 0L;
        // check if service bound
        if (playbackService == null || !playbackServiceBound) {
            // The silence timer is reset before the bound check, so any press of a player button
            // starts a fresh silence window. A stretch timed before a pause or a manual skip
            // therefore cannot cut the next song short.
            return;
        }
        // handle action
        if (touchedViewTag.contains(Views.PLAYER_BAR_BUTTON_PREV_FILE_TAG)) {
            // Tags are tested with contains in this order, and the first match decides.
            playbackService.previousFile();
        } else if (touchedViewTag.contains(Views.PLAYER_BAR_BUTTON_PREV_SONG_TAG)) {
            playbackService.previousSong();
        } else if (touchedViewTag.contains(Views.PLAYER_BAR_BUTTON_PLAY_TAG)) {
            playbackService.playSong();
        } else if (touchedViewTag.contains(Views.PLAYER_BAR_BUTTON_PAUSE_TAG)) {
            playbackService.pauseSong();
        } else if (touchedViewTag.contains(Views.PLAYER_BAR_BUTTON_NEXT_SONG_TAG)) {
            playbackService.nextSong();
        } else if (touchedViewTag.contains(Views.PLAYER_BAR_BUTTON_NEXT_FILE_TAG)) {
            playbackService.nextFile();
        }
    }

    // **************************************************************************************************************
    // ********************************************************************************** SUBMIT KEYBOARD INPUT
    // **************************************************************************************************************

    private void onSubmitKeyboard(String touchedViewTag) {

        // Only the search keyboard is handled, and the query is taken from the submitted tag. A
        // non-empty query replaces the files list with right-aligned results for the device's
        // archive version; the keyboard closes either way.
        if (touchedViewTag.startsWith(Views.KEYBOARD_SEARCH_TAG)) {
            // get search string
            String query = keyboard.getSearchQueryFromTag(touchedViewTag);
            // check if query is not empty
            if (!TextUtils.isEmpty(query)) {
                mainFiles.items = playbackService.searchHvscForQuery(userHvsc, keyboard.getSearchQueryFromTag(touchedViewTag));
                mainFiles.listOffset = 0;
                mainFiles.gravity = Gravity.RIGHT;
            }
            // hide keyboard
            hideKeyboard();
        }
    }

    // **************************************************************************************************************
    // ********************************************************* CHECK FOR HVSC ******************* CHECK FOR HVSC **
    // **************************************************************************************************************

    private void checkHvsc() {
        // get user version
        userHvsc = playbackService.hasHvsc();
        // set user version
        latestHvsc.setVersion(userHvsc);
        // save latest hvsc version
        playbackService.setLatestHvsc(userHvsc);
        // check if check for hvsc enabled
        if (!preferences.isCheckForHvscEnabled()) {
            // The device's version is already in userHvsc, latestHvsc and the service before this
            // check, so those values are set even with checking off. With checking on, the
            // server's version is requested asynchronously and the reply handled below.
            return;
        }
        // call for check version
        serviceClient.checkHvsc(new Callback<HvscVersion>() {
            @Override
            public void onResponse(Call<HvscVersion> call, Response<HvscVersion> response) {
                // Only a 200 reply with a body is used; any other status shows a server-error
                // toast with that status code.
                if (response.code() == 200 && response.body() != null) {
                    // get retrieved version
                    int hvscServerVersion = response.body().getVersion();
                    // compare with userHvsc
                    boolean isUpdated = playbackService.checkHvsc(hvscServerVersion);

                    // With a local archive, the update dialog appears when the service reports it
                    // is not current. With none (version 0), the download dialog appears whatever
                    // the comparison said. In both cases latestHvsc becomes the server's record,
                    // so the download uses its URL and version. A current local archive shows
                    // nothing.
                    if (latestHvsc.getVersion() > 0 && !isUpdated) {
                        // hvsc archive info
                        latestHvsc = response.body();
                        // show dialog
                        showDialog(
                                Views.DIALOG_DOWNLOAD_HVSC_TAG,
                                activity.getString(R.string.dialog_message_update_hvsc_20, hvscServerVersion),
                                activity.getString(R.string.dialog_button_update),
                                activity.getString(R.string.dialog_button_later)
                        );
                    } else if (latestHvsc.getVersion() == 0) {
                        // hvsc archive info
                        latestHvsc = response.body();
                        // show dialog
                        showDialog(
                                Views.DIALOG_DOWNLOAD_HVSC_TAG,
                                activity.getString(R.string.dialog_message_download_hvsc_20),
                                activity.getString(R.string.dialog_button_download),
                                activity.getString(R.string.dialog_button_later)
                        );
                    }
                } else {
                    // something went wrong
                    showToast(
                            activity.getString(R.string.text_error_server, response.code()),
                            Toast.LENGTH_LONG
                    );
                }
            }

            // An unknown host is reported as no network. An SSL handshake failure, or any other
            // error, also adds a manual-download hint; other errors show the server message with
            // -1 in place of a status code.
            @Override
            public void onFailure(Call<HvscVersion> call, Throwable t) {
                // check exception type
                if (t instanceof UnknownHostException) {
                    // no network
                    showToast(
                            activity.getString(R.string.text_error_network),
                            Toast.LENGTH_LONG
                    );
                } else if (t instanceof SSLHandshakeException) {
                    // ssl handshake exception
                    showToast(
                            activity.getString(R.string.text_error_ssl_handshake),
                            Toast.LENGTH_LONG
                    );
                    // manual download hint
                    showToast(
                            activity.getString(R.string.text_error_manual_download),
                            Toast.LENGTH_LONG
                    );
                } else {
                    // something went wrong
                    showToast(
                            activity.getString(R.string.text_error_server, -1),
                            Toast.LENGTH_LONG
                    );
                    // manual download hint
                    showToast(
                            activity.getString(R.string.text_error_manual_download),
                            Toast.LENGTH_LONG
                    );
                }
            }
        });
    }

    // **************************************************************************************************************
    // ********************************************************* DOWNLOAD HVSC ****************** DOWNLOAD HVSC **
    // **************************************************************************************************************

    /**
     * Handle dialog buttons
     *
     * @param touchedViewTag tag of touched item
     */
    private void onClickDialogDownloadHvscButtons(String touchedViewTag) {
        // hide dialog
        hideDialog();
        // check dialog result
        if (touchedViewTag.contains(Views.DIALOG_POSITIVE_BUTTON_TAG)) {
            // show progress
            showProgress(Views.PROGRESS_DOWNLOAD_HVSC_TAG, activity.getString(R.string.progress_message_downloading), "");
            // call to download file
            serviceClient.downloadHvsc(latestHvsc.getComplete().getUrl(), new Callback<ResponseBody>() {
                // Either dialog button closes the dialog, but only the positive one starts the
                // download; the progress box stays until the task or a failure hides it. A 200
                // response hands the body to DownloadHvscTask so that writing it happens in the
                // task's background step.
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.code() == 200) {
                        // latestHvsc's version is captured now, so the version recorded on success
                        // is the one that was requested.
                        new DownloadHvscTask(latestHvsc.getVersion(), response).execute();
                    } else {
                        // something went wrong
                        hideProgress();
                        showToast(
                                activity.getString(R.string.text_error_server, response.code()),
                                Toast.LENGTH_LONG
                        );
                    }
                }

                // Every failure hides the progress box, but only an unknown-host failure shows a
                // toast.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // hide progress
                    hideProgress();
                    // check exception type
                    if (t instanceof UnknownHostException) {
                        // no network
                        showToast(
                                activity.getString(R.string.text_error_network),
                                Toast.LENGTH_LONG
                        );
                    }
                }
            });
        }
    }

    /**
     * Downloads and then unpacks the archive in doInBackground, and reports success to
     * onPostExecute on the main thread. Progress goes out as MessageProgressUpdate events on the
     * default EventBus, the kind onMessageEvent copies into the progress box. Unpacking is skipped
     * when the download fails.
     */
    private class DownloadHvscTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Archive version being fetched; stored as userHvsc on success.
         */
        private int version;
        private Response<ResponseBody> response;

        public DownloadHvscTask(int version, Response<ResponseBody> response) {
            this.version = version;
            this.response = response;
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            // download HVSC
            boolean hvscDownloaded = playbackService.downloadHvsc(version, response.body(), new DownloadFileCallback() {
                @Override
                public void onDownload(String file, long contentLength, long bytesWritten) {
                    // Byte counts become megabytes for the label. Example: 5 242 880 of 20 971 520
                    // bytes gives 5.0 and 20.0.
                    EventBus.getDefault().post(new MessageProgressUpdate(
                            activity.getString(R.string.progress_message_downloading),
                            activity.getString(R.string.progress_label_mb_left,
                                    (float) bytesWritten / (1024 * 1024),
                                    (float) contentLength / (1024 * 1024))
                    ));
                }

                @Override
                public void onError(String file, Exception e) {
                    // Per-file errors show as "file - message" toasts; whether the step fails is
                    // decided by the service's return value.
                    showToast(file + " - " + e.getLocalizedMessage(), Toast.LENGTH_LONG);
                }
            });
            // check if downloaded
            if (!hvscDownloaded) {
                return false;
            }
            // unpack HVSC
            boolean hvscUnpacked = playbackService.unpackHvsc(version, new UnzipFileCallback() {
                @Override
                public void onUnzip(String file, long fileSize, long bytesWritten) {
                    // Inner entries report their file name; for C64Music.zip the MB written so far
                    // are shown instead.
                    if (!file.equals("C64Music.zip")) {
                        EventBus.getDefault().post(new MessageProgressUpdate(
                                activity.getString(R.string.progress_message_unpacking),
                                file
                        ));
                    } else {
                        // Example: 10 485 760 bytes written shows as 10.0 MB.
                        EventBus.getDefault().post(new MessageProgressUpdate(
                                activity.getString(R.string.progress_message_unpacking),
                                activity.getString(R.string.progress_label_mb,
                                        (float) bytesWritten / (1024 * 1024))
                        ));
                    }
                }

                @Override
                public void onError(String file, Exception e) {
                    showToast(file + " - " + e.getLocalizedMessage(), Toast.LENGTH_LONG);
                }
            });
            // return result
            return hvscUnpacked;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after the background step. The progress box closes whatever
            // the result. Only on success is the new version recorded locally and in the service,
            // followed by a playlist clean-up.
            super.onPostExecute(result);
            // hide progress
            hideProgress();
            // update HVSC variable if downloaded
            if (result) {
                userHvsc = version;

                playbackService.setLatestHvsc(userHvsc);
                playbackService.cleanUpPlaylist();
            }
        }
    }
}
