/*
 * Device information record that save writes to a file under AppConstants.OTHER_LOG_DIR with Java
 * serialization, and that load reads back. Both save and load record the file name in fileName, so
 * a later delete removes the same file. Every step depends on external storage being mounted. Read
 * and write errors are printed, not thrown.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.os.Environment;

import cn.prilatix.mstmerchantapp.kit.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.StreamCorruptedException;

/**
 * 客户端设备日志对象
 */
public class MobileLogBean implements Serializable {
	/**
	 * Stored with Java serialization and no declared serialVersionUID, like CrashLogBean.
	 */
	private String imei;
	/**
	 * The getters and setters copy values as given; nothing is checked or normalised.
	 */
	private String iccid;
	private String mac;
	private String edition;
	/**
	 * Has a setter but no getter, like systemType.
	 */
	private int theirApp;
	private String mobileType;
	private String resolution;
	private int systemType;
	private String systemEdition;
	private String network;
	private String operators;
	private int country;
	private int province;
	private int city;
	private double lng;
	private double lat;
	private String ip;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getIccid() {
		return iccid;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public void setTheirApp(int theirApp) {
		this.theirApp = theirApp;
	}

	public String getMobileType() {
		return mobileType;
	}

	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setSystemType(int systemType) {
		this.systemType = systemType;
	}

	public String getSystemEdition() {
		return systemEdition;
	}

	public void setSystemEdition(String systemEdition) {
		this.systemEdition = systemEdition;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getOperators() {
		return operators;
	}

	public void setOperators(String operators) {
		this.operators = operators;
	}

	public int getCountry() {
		return country;
	}

	public void setCountry(int country) {
		this.country = country;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * 保存对象至磁盘，并记住文件名，供delete使用
	 * 
	 * @param file
	 */
	public void save(String file) {
		FileOutputStream outStream;
		// 记在写入之前，这样磁盘上的副本也带着自己的文件名
		fileName = file;

		try {
			// Nothing is written when external storage is not mounted, and the caller is not told.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Missing directories are created first, including parent directories.
				File saveDir = new File(AppConstants.OTHER_LOG_DIR);
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}

				File saveFile = new File(saveDir, file);

				// An existing file with the same name is overwritten.
				outStream = new FileOutputStream(saveFile);
				// Writes this whole object, including fileName and isSaved, because they are
				// ordinary non-transient fields.
				ObjectOutputStream os = new ObjectOutputStream(outStream);
				os.writeObject(this);
				// The streams are closed only on the success path; an exception thrown during
				// writeObject skips both close calls.
				os.close();
				outStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 磁盘中读取对象，返回的对象记住所读的文件名
	 * 
	 * @param file
	 * @return
	 */
	public static MobileLogBean load(String file) {
		// When the file is missing, unreadable or of another class, a blank bean comes back
		// instead of null.
		MobileLogBean mobileLogBean = new MobileLogBean();
		// The path below concatenates OTHER_LOG_DIR and the file name directly, so the directory
		// constant has to end with a separator for it to match where save wrote.
		FileInputStream inputStream;

		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File saveDir = new File(AppConstants.OTHER_LOG_DIR);
				if (saveDir.exists()) {
					File loadFile = new File(AppConstants.OTHER_LOG_DIR + file);
					if (loadFile.exists()) {
						inputStream = new FileInputStream(loadFile);
						// Subclassing ObjectInputStream lets resolveClass screen each class
						// descriptor as the stream is read.
						ObjectInputStream is = new ObjectInputStream(inputStream) {
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc)
									throws IOException, ClassNotFoundException {
								// Only MobileLogBean may be resolved. Any other class in the
								// stream throws InvalidClassException, which the IOException
								// handler catches.
								if (!MobileLogBean.class.getName().equals(desc.getName())) {
									throw new InvalidClassException(desc.getName(),
											"Unexpected class in mobile log");
								}
								return super.resolveClass(desc);
							}
						};
						// On any caught error the blank bean created above is kept; the fileName
						// line below runs in every case, so even a blank bean can delete the named
						// file.
						mobileLogBean = (MobileLogBean) is.readObject();
						is.close();
						inputStream.close();
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// 记住读取的文件名，上传成功后delete删除的就是这个文件
		mobileLogBean.fileName = file;
		return mobileLogBean;
	}

	/**
	 * Set by save and load; while it is null, delete does nothing.
	 */
	private String fileName;
	/**
	 * Only read and written through its accessors; save and load do not change it.
	 */
	private boolean isSaved;

	public boolean isSaved() {
		return isSaved;
	}

	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}

	/**
	 * Removes the file this bean was last saved to or loaded from, under OTHER_LOG_DIR. Does
	 * nothing when there is no such name, storage is unmounted or the file is absent.
	 */
	public void delete() {
		if (fileName == null) {
			return;
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File saveDir = new File(AppConstants.OTHER_LOG_DIR);
			if (saveDir.exists()) {
				// Uses the same concatenated path as load, so it finds what load read.
				File file = new File(AppConstants.OTHER_LOG_DIR + fileName);

				if (file.exists()) {
					file.delete();
				}
			}
		}
	}
}
