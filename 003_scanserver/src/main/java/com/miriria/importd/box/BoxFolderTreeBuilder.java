package com.miriria.importd.box;

import com.box.sdk.BoxDeveloperEditionAPIConnection;
import com.box.sdk.BoxFolder;
import com.box.sdk.BoxItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This class helps build a directory tree from the Box API.
 *
 */
public class BoxFolderTreeBuilder {

	/**
	 * Simple object describing a folder.
	 */
	public static class BoxFolderTreeFolder {
		/**
		 * ID in box format.
		 */
		public String id;
		/**
		 * Path in box format. Path separator is '/'. Names are replaced by their
		 * id.
		 */
		public String path;
		/**
		 * Name of the folder.
		 */
		public String name;
		/**
		 * Path in normal format. Path separator is '/'.
		 */
		public String pathWithNames;
		public BoxFolderTreeFolder parent;
		public List<BoxFolderTreeFolder> children = new ArrayList<>();
	}

	/**
	 * Contains a flat structure where any children / parents can be found.
	 */
	public static class BoxFolderFlatTree {
		/**
		 * Filled in pre-order: the root comes first and every folder comes before its descendants.
		 */
		private List<BoxFolderTreeFolder> folders = new ArrayList<>();

		public BoxFolderFlatTree(BoxFolderTreeFolder root) {
			this.folders = new ArrayList<>();
			addFoldersR(root);
		}

		private void addFoldersR(BoxFolderTreeFolder folder) {
			this.folders.add(folder);
			for (BoxFolderTreeFolder child : folder.children) {
				this.addFoldersR(child);
			}
		}

		public List<BoxFolderTreeFolder> getFolders() {
			return folders;
		}
	}

	private BoxDeveloperEditionAPIConnection api;
	/**
	 * -1 means no limit. Each buildTree call sets this value again.
	 */
	private int maxDepth = -1;


	public BoxFolderTreeBuilder(BoxDeveloperEditionAPIConnection api) {
		this.api = api;
	}

	/**
	 * Depth counts path segments: the root "0" is depth 1 and "0/123" is depth 2. Children are
	 * fetched only below maxDepth, so maxDepth 1 or 0 yields the root alone and 2 adds its direct
	 * subfolders. Any other negative value also stops at the root.
	 */
	private boolean isMaxDepth(int depth) {
		if (this.maxDepth == -1) {
			return false;
		}
		return depth >= this.maxDepth;
	}

	/**
	 * Returns the root folder (id "0") that contains the full tree structure
	 * reachable by the api. A maxDepth of -1 means no depth limit.
	 */
	public BoxFolderTreeFolder buildTree(int maxDepth) {
		final String rootId = "0";
		BoxFolder folder = new BoxFolder(this.api, rootId);
		this.maxDepth = maxDepth;
		return getFolderInfoR(folder, null);
	}

	public BoxFolderFlatTree flattenTree(BoxFolderTreeFolder tree) {
		return new BoxFolderFlatTree(tree);
	}

	/**
	 * Recurses through every subfolder and issues Box requests for each one. Only folder items
	 * become children; files are skipped. The root always gets path "0" and name path "All Files",
	 * whatever its id.
	 */
	public BoxFolderTreeFolder getFolderInfoR(BoxFolder folder, BoxFolderTreeFolder parent) {
		BoxFolderTreeFolder thisFolder = new BoxFolderTreeFolder();
		thisFolder.parent = parent;
		thisFolder.id = folder.getInfo().getID();
		thisFolder.name = folder.getInfo().getName();

		// set paths
		thisFolder.path = parent == null ? "0" : parent.path + "/" + folder.getID();
		int depth = StringUtils.countMatches(thisFolder.path, '/') + 1;
		thisFolder.pathWithNames = parent == null ? "All Files" : (parent.pathWithNames + "/" + folder.getInfo().getName());

		// check if deeper than given max depth
		if (!this.isMaxDepth(depth)) {
			// retrieve lower level folders
			for (BoxItem.Info itemInfo : folder) {
				if (itemInfo instanceof BoxFolder.Info) {
					BoxFolder boxFolder = new BoxFolder(this.api, itemInfo.getID());
					BoxFolderTreeFolder child = this.getFolderInfoR(boxFolder, thisFolder);
					thisFolder.children.add(child);
				}
			}
		}
		return thisFolder;
	}

	public static List<String> printDirectoryTree(BoxFolderTreeFolder folder) {
		int indent = 0;
		List<String> directories = new ArrayList<>();
		printDirectoryTree(folder, indent, directories);
		return directories;
	}

	/**
	 * Each level adds "|  " as indent, so a grandchild named "raw" becomes "|  |  +-- raw".
	 */
	private static void printDirectoryTree(BoxFolderTreeFolder folder, int indent, List<String> directories) {
		StringBuilder sb = new StringBuilder();
		sb.append(getIndentString(indent));
		sb.append("+-- ");
		sb.append(folder.name);
		directories.add(sb.toString());
		for (BoxFolderTreeFolder child : folder.children) {
			printDirectoryTree(child, indent + 1, directories);
		}
	}

	private static String getIndentString(int indent) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < indent; i++) {
			sb.append("|  ");
		}
		return sb.toString();
	}
}
