package ru.garvivan.pro.lib;

import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class MountsParser {
	
	private static final String MOUNTS_FILE = "/proc/mounts";
	
	/**
	 * reads the device's mounts (line: device mountpoint fstype options ...)
	 * the item's type is the device field (rootfs, tmpfs, /dev/block/vold/..., /dev/fuse ...)
	 */
	public ArrayList<MountItem> getItems() {
		ArrayList<MountItem> items = new ArrayList<MountItem>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(MOUNTS_FILE));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					String[] parts = line.trim().split("\\s+");
					if (parts.length < 3) {
						continue;
					}
					String path = parts[1].replace("\\040", " ");
					try {
						StatFs stat = new StatFs(path);
						long total = stat.getBlockCountLong() * stat.getBlockSizeLong();
						long available = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
						items.add(new MountItem(path, parts[0], total, available));
					} catch (Exception e) {
						//no stats for this mount - skip it
					}
				}
			} finally {
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}
}
