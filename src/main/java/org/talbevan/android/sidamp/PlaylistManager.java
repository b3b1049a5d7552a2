/*
 * Holds one playlist in memory, persisted as JSON in the playlists directory under a file named by
 * its title. The constructor loads "Default" and creates and saves a new one if nothing loads.
 * addFile, removeFile and cleanUp each re-sort by file name and save at once, while rename and
 * sort change only memory. Positions from getItems and getFilePath share the same sorted order, so
 * an index from the shown list picks the matching path. cleanUp uses the value set by
 * setLatestHvsc to rewrite paths that no longer exist.
 */
package org.talbevan.android.sidamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talbevan.android.sidamp.model.playlist.Playlist;
import org.talbevan.android.sidamp.model.playlist.PlaylistItem;
import org.talbevan.android.sidamp.utils.FileUtils;
import org.talbevan.android.sidamp.utils.JsonUtils;

public class PlaylistManager {

	public static final String PLAYLIST_DEFAULT = "Default";
	
	private Playlist playList;

	/**
	 * Stays 0 until setLatestHvsc is called, and replacePathWithLatestHvsc writes it into
	 * rewritten paths.
	 */
	private int latestHvsc;
	
	public PlaylistManager() {
		
		load(PLAYLIST_DEFAULT);
		if (playList == null) {
			playList = create(PLAYLIST_DEFAULT);
			save();
		}
	}

	public void setLatestHvsc(int latestHvsc) {
		this.latestHvsc = latestHvsc;
	}

	public Playlist create(String title) {

		long currentTimeMillis = System.currentTimeMillis();

		Playlist playlist = new Playlist();
		playlist.setFormat("1.0");
		playlist.setTitle(title);
		playlist.setCreated(currentTimeMillis);
		playlist.setModified(currentTimeMillis);
		
		return playlist;
	}

	/**
	 * An empty read leaves the current playList untouched and returns false. A non-empty read
	 * replaces it with the parsed result, which the constructor still checks for null.
	 */
	public boolean load(String title) {
		
		String basePath = FileUtils.Companion.getExternalStorageDirectoryPath();
		String filepath = FileManager.PATH_ROOT + FileManager.PATH_PLAYLISTS + "/" + title;
		
		byte[] data = FileUtils.Companion.readFile(basePath, filepath);
		if (data.length != 0) {
			playList = (Playlist) JsonUtils.Companion.readJson(data, Playlist.class);
			return true;
		} else {
			return false;
		}
	}

	public boolean save() {

		try {
			String basePath = FileUtils.Companion.getExternalStorageDirectoryPath();
			// The title is the file name, so after rename the next save writes a new file instead
			// of overwriting the old one.
			String filepath = FileManager.PATH_ROOT + FileManager.PATH_PLAYLISTS + "/" + playList.getTitle();

			String data = JsonUtils.Companion.writeJson(playList);
			data = JsonUtils.Companion.formatJson(data);

			byte[] bytes = data.getBytes("UTF-8");

			return FileUtils.Companion.writeFile(basePath, filepath, bytes);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void rename(String title) {
		
		playList.setTitle(title);
		playList.setModified(System.currentTimeMillis());
	}

	/**
	 * Sort by file name
	 */
	public void sort() {

		// Compares only the text after the last '/'; a path with no '/' is compared whole, since
		// lastIndexOf gives -1 and the substring starts at 0. Collections.sort is stable, so equal
		// names keep their order.
		Collections.sort(playList.getItems(), (o1, o2) -> {

			String c1 = o1.getPath().substring(o1.getPath().lastIndexOf("/") + 1);
			String c2 = o2.getPath().substring(o2.getPath().lastIndexOf("/") + 1);

			return c1.compareTo(c2);
		});
	}

	public String getTitle() {
		return playList.getTitle();
	}

	public List<String> getItems() {
		
		List<String> itemList = new ArrayList<String>();

		List<PlaylistItem> playlistItems = playList.getItems();
		for (PlaylistItem item : playlistItems) {
			// Only display names are returned, in the same order as the items, so list positions
			// map back through getFilePath.
			itemList.add(item.getPath().substring(item.getPath().lastIndexOf("/") + 1));
		}

		return itemList;
	}
	
	public String getFilePath(int pos) {
		
		List<PlaylistItem> playlistItems = playList.getItems();
		
		return playlistItems.get(pos).getPath();
	}
	
	public boolean addFile(String path) {
		
		// Duplicates are detected by exact path string, so the same file is added only once.
		if (fileExists(path) == -1) {

			PlaylistItem song = new PlaylistItem();
			song.setPath(path);
			song.setCreated(System.currentTimeMillis());

			playList.getItems().add(song);
			playList.setModified(System.currentTimeMillis());
			
			sort();
			save();
			
			return true;
		} else {
			return false;
		}
	}

	public boolean removeFile(String path) {
		
		int pos = fileExists(path);
		
		if (pos != -1) {
			playList.getItems().remove(pos);
			playList.setModified(System.currentTimeMillis());

			sort();
			save();

			return true;
		} else {
			return false;
		}
	}

	public boolean cleanUp() {

		List<PlaylistItem> orphanList = new ArrayList<>();

		String basePath = FileUtils.Companion.getExternalStorageDirectoryPath();

		for (PlaylistItem item : playList.getItems()) {

			// Items whose file still exists are kept unchanged; missing ones are either rewritten
			// in place to the latest hvsc path or collected for removal.
			if (FileUtils.Companion.fileExists(basePath, item.getPath())) continue;

			String path = replacePathWithLatestHvsc(item.getPath());

			if (path == null || !FileUtils.Companion.fileExists(basePath, path)) {
				orphanList.add(item);
			} else {
				item.setPath(path);
			}
		}

		if (!orphanList.isEmpty()) {
			// Orphans are removed after the loop so the item list is not changed while it is being
			// iterated; each removeFile call also sorts and saves.
			for (PlaylistItem item : orphanList) {
				removeFile(item.getPath());
			}
		}

		playList.setModified(System.currentTimeMillis());

		sort();
		save();

		return true;
	}
	
	/**
	 * Returns the first index whose path equals the argument exactly, or -1.
	 */
	private int fileExists(String path) {
		
		for (int i=0;i<playList.getItems().size();i++) {
			if (playList.getItems().get(i).getPath().equals(path)) {
				return i;
			}
		}
		
		return -1;
	}

	private String replacePathWithLatestHvsc(String path) {

		String result = null;

		if (path == null) return result;

		int ioffset = path.indexOf("/C64Music");
		// Both the hvsc root prefix and "/C64Music" must occur, otherwise it returns null. The
		// segment taken runs from the prefix length up to "/C64Music", which assumes the prefix
		// sits at the start of the path.
		if (!path.contains(FileManager.PATH_ROOT + FileManager.PATH_HVSC + "/") || (ioffset == -1)) return result;

		String oldRelPath = path.substring((FileManager.PATH_ROOT + FileManager.PATH_HVSC + "/").length(), ioffset);
		String newRelPath = String.valueOf(latestHvsc);

		// For a path prefix + "A/C64Music/x.sid", oldRelPath is "A" and its first match is
		// replaced with the latestHvsc number. replaceFirst reads oldRelPath as a regular
		// expression and replaces its first match anywhere in the path.
		result = path.replaceFirst(oldRelPath, newRelPath);

		return result;
	}

}
