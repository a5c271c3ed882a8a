/*
 * Holds one crash report (device identifiers, app type and error text) and stores it with Java
 * serialization as a file under OTHER_LOG_DIR. CrashLogDao.write picks the file name and calls
 * save; AppLogService later calls load with that name, and CrashLogTask calls delete once the
 * report is sent. fileName links these steps: save and load set it, and delete removes the file it
 * names. All three touch no file while external storage is not mounted.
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
 * 异常日志对象
 */
public class CrashLogBean implements Serializable {
	private int appType;
	private String imei;
	private String iccid;
	private String mac;
	private String errorText;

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

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	/**
	 * 保存对象至磁盘
	 * 
	 * @param file
	 */
	public void save(String file) {
		FileOutputStream outStream = null;
		// Set before writeObject, so the stored copy also carries its own file name.
		fileName = file;

		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File saveDir = new File(AppConstants.OTHER_LOG_DIR);
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}

				// An existing file of the same name is overwritten.
				File saveFile = new File(saveDir, file);

				outStream = new FileOutputStream(saveFile);
				ObjectOutputStream os = new ObjectOutputStream(outStream);
				os.writeObject(this);
				os.close();
				outStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					// After a normal close this second close has no effect; it closes the stream
					// when writing threw.
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 磁盘中读取对象
	 * 
	 * @param file
	 * @return
	 */
	public static CrashLogBean load(String file) {
		// Returned as is, with every field unset, when storage is unmounted, the file is missing
		// or reading fails.
		CrashLogBean crashLogBean = new CrashLogBean();
		FileInputStream inputStream = null;

		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File saveDir = new File(AppConstants.OTHER_LOG_DIR);
				if (saveDir.exists()) {
					// Built by concatenation, unlike save's File(dir, name), so OTHER_LOG_DIR has
					// to end with a separator.
					File loadFile = new File(AppConstants.OTHER_LOG_DIR + file);
					if (loadFile.exists()) {
						inputStream = new FileInputStream(loadFile);
						ObjectInputStream is = new ObjectInputStream(inputStream) {
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc)
									throws IOException, ClassNotFoundException {
								// Only CrashLogBean may be deserialized; any other class raises
								// InvalidClassException, which is caught below as an IOException.
								// String and primitive fields do not pass through resolveClass, so
								// a new field of another object type would need its class allowed
								// here too.
								if (!CrashLogBean.class.getName().equals(desc.getName())) {
									throw new InvalidClassException(desc.getName(),
											"Unexpected class in crash log");
								}
								return super.resolveClass(desc);
							}
						};
						crashLogBean = (CrashLogBean) is.readObject();
						// Set from the argument so that delete removes the file this copy came
						// from.
						crashLogBean.fileName = file;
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
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return crashLogBean;
	}

	private String fileName;
	private boolean isSaved;

	public boolean isSaved() {
		return isSaved;
	}

	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}

	public void delete() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File saveDir = new File(AppConstants.OTHER_LOG_DIR);
			if (saveDir.exists()) {
				File file = new File(AppConstants.OTHER_LOG_DIR + fileName);

				if (file.exists()) {
					file.delete();
				}
			}
		}
	}
}
