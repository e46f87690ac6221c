/*
 * Recompresses images and zips or unzips files, each driven by a JSON parameter string and
 * reported through an ICallback, where code "0" means success with a JSON payload and any other
 * code comes from the Compress or File constants. For images, getBitmap has ParseParameters read
 * the source bounds and length and build a Clip. It then decodes with a sample size, scales,
 * rotates and crops, and writes a JPEG through compress(path, bitmap, ...). After that it copies
 * EXIF tags, shrinks the file toward outSize with getQuality and repeated halving, and renames the
 * result to .jpg. Work is serialized per destination path by locking on the interned path string.
 * Zip and unzip run on executor threads and post their callbacks to the UI thread.
 */
package fox.core.proxy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.obnozo.framework.callback.ICallback;

import fox.core.Platform;
import fox.core.cons.GlobalCode.Compress;
import fox.core.file.FileAccessor;
import fox.core.threadpool.YuExecutors;
import fox.core.util.GZIPUtil;
import fox.core.util.LogHelper;
import fox.core.util.json.JsonHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import static fox.core.cons.GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE;
import static fox.core.cons.GlobalCode.File.getMsgByCode;

public class ZipUtil {
	/**
	 *
	 * @param param {"src":"图片路径","dst":"保存路径",
	 *              "quality": 100,"rotate":0,"overwrite":false,"width":200,
	 *              "height":500,"outSize":2000,"clip":{"top":0,
	 *              "left":0, "width":1000, "height":1000 }}
	 *
	 * @param callback 回调
	 */
	public static void getBitmap(String param, ICallback callback) {
		// The fields start at their defaults, such as outSize = Long.MAX_VALUE, and are filled
		// only by parse() below.
		ParseParameters params = new ParseParameters();
		JSONObject mParamJSONObject;
		try {
			mParamJSONObject = JsonHelper.parser(param);
		} catch (JSONException e) {
			e.printStackTrace();
			callback.run(Compress.COMPRESS_EXCEPTION_ERROR_PARAMS, Compress.getMsgByCode(Compress.COMPRESS_EXCEPTION_ERROR_PARAMS), "");
			return;
		}

		// The source must pass checkFilePath. The destination is checked only when it is
		// non-empty, because an empty dst is rejected further down with the EMPTY_PARAMS code.
		if (!FileAccessor.getInstance().checkFilePath(mParamJSONObject.optString("src"))) {
			callback.run(Compress.COMPRESS_EXCEPTION_ERROR_PARAMS, Compress.getMsgByCode(Compress.COMPRESS_EXCEPTION_ERROR_PARAMS), "");
			return;
		}
		if (!TextUtils.isEmpty(mParamJSONObject.optString("dst")) && !FileAccessor.getInstance().checkFilePath(mParamJSONObject.optString("dst"))) {
			callback.run(Compress.COMPRESS_EXCEPTION_ERROR_PARAMS, Compress.getMsgByCode(Compress.COMPRESS_EXCEPTION_ERROR_PARAMS), "");
			return;
		}

		// 检查参数
		boolean isSuccess = params.parse(mParamJSONObject);
		// parse() returns false only for a clip that fails check() or an outSize that is not a
		// whole number.
		if (!isSuccess) {
			callback.run(Compress.COMPRESS_EXCEPTION_ERROR_PARAMS, Compress.getMsgByCode(Compress.COMPRESS_EXCEPTION_ERROR_PARAMS), "");
			return;
		}

		// outSize keeps Long.MAX_VALUE when absent, so this rejects it only when it is given as
		// zero or a negative number.
		if (TextUtils.isEmpty(params.src) || TextUtils.isEmpty(params.dst) || params.outSize <= 0) {
			callback.run(Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS, Compress.getMsgByCode(Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS), "");
			return;
		}
		File srcFile = new File(params.src);
		if (!srcFile.exists()) {
			callback.run(Compress.COMPRESS_FILE_OR_FOLDER_IS_NOT_EXIST, Compress.getMsgByCode(Compress.COMPRESS_FILE_OR_FOLDER_IS_NOT_EXIST), "");
			return;
		}
		boolean isExistKey = true;
		LogHelper.info(ZipUtil.class, " before  zip image " + params.dst.intern() + " hascode " + params.dst.intern().hashCode());
		// Equal path strings intern to one object, so concurrent calls writing the same dst run
		// one at a time.
		synchronized (params.dst.intern()) {
			try {
				LogHelper.info(ZipUtil.class, " after lock zip image " + params.dst.intern() + " hascode " + params.dst.intern().hashCode());
				// step1:初始化接受bitmap参数
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// parse() stores -1 when "quality" is absent, which maps to 50. Any other value
				// outside 0..100 is rejected.
				if (params.quality == -1) {
					params.quality = 50;
				} else if (params.quality < 0 || params.quality > 100) {
					callback.run(Compress.COMPRESS_EXCEPTION_ERROR_PARAMS, Compress.getMsgByCode(Compress.COMPRESS_EXCEPTION_ERROR_PARAMS),
							"");
					return;
				}
				// length is the source file size read in auto(). Above 1,500,000 bytes the decode
				// halves each dimension, so a 4000x3000 image decodes as 2000x1500.
				if (params.length == 0) {
					// 无法获取文件大小
					callback.run(Compress.COMPRESS_PICTURE_EXCEPTION_INFO_FAIL, Compress.getMsgByCode(Compress.COMPRESS_PICTURE_EXCEPTION_INFO_FAIL), "");
					return;
				} else if (params.length > 1500000) {
					// 通过这个就将缩放
					options.inSampleSize = 2;
				} else {
					options.inSampleSize = 1;
				}
				long before = params.length;
				LogHelper.info(ZipUtil.class, "\u6587\u4ef6\u83b7\u53d6\u5b8c\u6bd5 \u521d\u59cb\u5316bitmap \u83b7\u53d6\u6587\u4ef6\u5927\u5c0f" + before);
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeFile(params.src, options);
				} catch (OutOfMemoryError e) {
					// 继续执行一次
					LogHelper.info(ZipUtil.class, "\u83b7\u53d6bitmap \u5185\u5b58\u6ea2\u51fa\u7b2c\u4e00\u6b21  bitmap\u8def\u5f84" + params.src);

					// On the first OutOfMemoryError the sample size doubles (1 to 2, or 2 to 4)
					// and the decode is retried once. A second OutOfMemoryError is an Error, not
					// an Exception, so it leaves getBitmap.
					options.inSampleSize *= 2;
					LogHelper.info(ZipUtil.class, "\u83b7\u53d6bitmap \u5185\u5b58\u6ea2\u51fa\u7b2c\u4e00\u6b21 \u7b2c\u4e8c\u6b21\u83b7\u53d6bitmmap  bitmap\u8def\u5f84" + params.src);
					bitmap = BitmapFactory.decodeFile(params.src, options);

				}
				// 原始解码结果，输出后单独回收
				Bitmap original = bitmap;
				// The first decoded bitmap is kept in original so that it can be recycled after
				// output, even when scaling replaces bitmap with a copy.
				Matrix matrix = null;
				if (params.isAuto) {
					matrix = new Matrix();
					// width and height are in source pixels, so dividing by the decoded size also
					// absorbs the sample size. A 4000x3000 source decoded at 2000x1500 with width
					// "1000" gives height 750, a scale of 0.5 on both axes, and a 1000x750 bitmap.
					float wScale = params.width / bitmap.getWidth();
					float hScale = params.height / bitmap.getHeight();
					matrix.setScale(wScale, hScale);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
					// 缩放后的bitmap已是目标尺寸，裁剪坐标无需再按采样率换算
					options.inSampleSize = 1;
				}
				LogHelper.info(ZipUtil.class, "\u7f29\u653e\u5b8c\u6bd5" + params.src);
				// 3.旋转（缩放已在上一步完成，不再沿用缩放矩阵）
				matrix = null;
				// rotate is -1 when absent, so only a positive angle builds a matrix. That matrix
				// is applied in the crop or in the full-bitmap copy below.
				if (params.rotate > 0) {
					matrix = new Matrix();
					matrix.postRotate(params.rotate);
				}
				LogHelper.info(ZipUtil.class, "\u65cb\u8f6c\u5b8c\u6bd5" + params.src);
				// 4.裁剪
				if (params.clip != null) {
					// 按采样率重新计算裁剪坐标 top/inSampleSize
					int clipTop = (int) (params.clip.top / options.inSampleSize);
					// Without scaling, clip values in source pixels are divided by the sample
					// size. For example, top 400 and left 200 at inSampleSize 2 become 200 and
					// 100. After scaling the divisor is 1.
					int clipLeft = (int) (params.clip.left / options.inSampleSize);
					// 裁剪的宽高 width/inSampleSize
					int clipWidth = (int) (params.clip.clipWidth / options.inSampleSize);
					int clipHeight = (int) (params.clip.clipHeight / options.inSampleSize);
					// 对缩放的bitmap进行裁剪
					Bitmap old = bitmap;
					// Crop and rotation happen in one createBitmap call, with the matrix possibly
					// null.
					bitmap = Bitmap.createBitmap(bitmap, clipLeft, clipTop, clipWidth, clipHeight, matrix, false);
					// createBitmap can hand back its source unchanged, so the old bitmap is
					// recycled only when a new object was made.
					if (bitmap != old) {
						old.recycle();
					}
				} else if (matrix != null) {
					Bitmap old = bitmap;
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
					if (bitmap != old) {
						old.recycle();
					}

				}
				LogHelper.info(ZipUtil.class, "\u88c1\u526a\u5b8c\u6bd5" + params.src);
				// The size is read now because compress() recycles the bitmap it writes.
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				
				// 5.输出
				long size = compress(params.dst, bitmap, params.overwrite, params.quality);
				// compress returns -1 when dst exists and overwrite is false, or when writing
				// fails. The failure callback is sent here, and clearing isExistKey suppresses the
				// success callback at the end.
				if (size <= 0) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					callback.run(Compress.COMPRESS_PICTURE_EXCEPTION_INFO_FAIL, Compress.getMsgByCode(Compress.COMPRESS_PICTURE_EXCEPTION_INFO_FAIL), "");
					LogHelper.info(ZipUtil.class, "\u8f93\u51fa\u56fe\u7247\u5931\u8d25");
					isExistKey = false;
				} else {
					// 输出exif信息
					rotate(params.src, params.dst);
					LogHelper.info(ZipUtil.class, "\u5f00\u59cb\u4fdd\u5b58\u56fe\u7247" + params.src);
				}
				// If no crop, rotation or scaling made a copy, original may already have been
				// recycled through bitmap, hence the check.
				if (!original.isRecycled()) {
					original.recycle();
				}
				long curSize = 0;
				// The size-reduction passes run only when outSize was actually given.
				if (params.outSize != Long.MAX_VALUE && params.outSize > 0) {

					File file = new File(params.dst);
					curSize = file.length();

					// First pass: getQuality searches for a JPEG quality from the written file,
					// then dst is decoded and rewritten at that quality. Any failure here is
					// ignored and the second pass checks the size again.
					if (curSize > params.outSize) {
						int quality = getQuality(0, 100, params.outSize, params.dst);
						try {
							Bitmap nbitmap = BitmapFactory.decodeFile(params.dst);
							compress(params.dst, nbitmap, true, quality);
						} catch (Exception ignored) {
						}
					}

					int desiredQuality = 100;
					file = new File(params.dst);
					curSize = file.length();

					// Second pass: each round decodes the current dst at inSampleSize 2, halving
					// both sides, and rewrites it at quality 100. desiredBitmapScale limits this
					// to five rounds (2, 4, 8, 16, 32). For example, a 2000-pixel-wide file goes
					// to 1000, then 500, stopping as soon as the file is no larger than outSize.
					if (curSize > params.outSize) {
						int desiredBitmapScale = 1;
						curSize = file.length();

						// 循环判断压缩后图片是否大于outSize,大于继续压缩
						while (curSize > params.outSize && desiredBitmapScale < 32) {
							// 再次解析成有效图片，每次大小递减一半
							BitmapFactory.Options iconOptions = new BitmapFactory.Options();
							desiredBitmapScale *= 2;
							iconOptions.inSampleSize = 2;
							Bitmap b = BitmapFactory.decodeFile(params.dst, iconOptions);
							// The reported width and height follow the last rewrite.
							width = b.getWidth();
							height = b.getHeight();

							// 压缩好后写入文件中
							curSize = compress(params.dst, b, true, desiredQuality);
						}
					}
				}

				if (isExistKey) {
					JSONObject jsonObject = new JSONObject();

					// renameFile may move a .jpeg, .png or .webp file to .jpg, so the size is read
					// from the returned path rather than from dst.
					String target = renameFile(params.dst);
					jsonObject.put("target", FileAccessor.getInstance().convert2RelPath(target));
					jsonObject.put("width", width);
					jsonObject.put("height", height);
					jsonObject.put("size", new File(target).length());
					callback.run("0", "", jsonObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception inside the lock, such as a null bitmap from a decode that fails or
				// a JSON error, is reported as a parameter error.
				callback.run(Compress.COMPRESS_EXCEPTION_ERROR_PARAMS, Compress.getMsgByCode(Compress.COMPRESS_EXCEPTION_ERROR_PARAMS), "");
			}

		}

	}
	
	static boolean formatFile(String filePath) {
		boolean isSuc = false;
		File file = new File(filePath);
		String absolutePath = file.getAbsolutePath();
		// The text after the last dot is compared case-sensitively, so "b.JPG" yields false. A
		// path with no dot compares the whole absolute path.
		String substring = absolutePath.substring(absolutePath.lastIndexOf(".") + 1);
			if (TextUtils.equals("jpeg", substring)) {
			isSuc = true;
		} else if (TextUtils.equals("png", substring)) {
			isSuc = true;
		} else if (TextUtils.equals("webp", substring)) {
			isSuc = true;
		} else if (TextUtils.equals("jpg", substring)) {
			isSuc = true;
		}

		return isSuc;
	}

	/**
	 * @param filePath 被重命名的文件
	 * @return 重命后的文件路径
	 */
	public static String renameFile(String filePath) {
		// When the extension is not one of those four, or renameTo fails, the unchanged absolute
		// path is returned.
		File file = new File(filePath);
		String absolutePath = file.getAbsolutePath();
		if (formatFile(filePath)) {
			absolutePath = absolutePath.substring(0, absolutePath.lastIndexOf(".") + 1) + "jpg";
			File newFile = new File(absolutePath);
			if (file.renameTo(newFile)) {
				file = newFile;
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * 采用二分分质量在一定的范围内快速压缩，得到目标质量值
	 *
	 * @param startQuality  最低质量
	 * @param endQuality    最高质量
	 * @param targetSize    目标大小
	 * @param originFilePath images
	 * @return 质量值
	 */
	private static int getQuality(int startQuality, int endQuality, long targetSize, String originFilePath) {
		// 图片质量在0～100之间，超过这个范围属于非法参数
		if (startQuality < 0 || endQuality > 100 || startQuality > endQuality) {
			// Invalid bounds give 100, the same value returned when no search is needed.
			return 100;
		}
		long currentSize = new File(originFilePath).length();
		// A file already smaller than the target keeps full quality.
		if (currentSize < targetSize) {
			return 100;
		}
		// 二分法寻找最适宜的质量
		int left = startQuality;
		int right = endQuality;
		// 这里用到一个数学知识：位运算符的优先级小于加减法运算符的优先级
		int result = 100;
		// result stays 100 if the loop below never runs.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(originFilePath);
		} catch (OutOfMemoryError e) {
			return 100;
		}
		if (bitmap == null) {
			return 100;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		double maxQuality = 1;
		double minQuality = 0.8;
		// The loop runs while left < right and the size ratio lies outside 0.8..1 of the target,
		// encoding in memory at the midpoint each time. For example, with a target of 100000 and a
		// file of 300000: quality 50 gives 120000, so right = 49; 24 gives 70000 (ratio 0.7), so
		// left = 25; 37 gives 90000 (ratio 0.9), so the loop stops and returns 37.
		while (!(!(left < right) || ((currentSize * 1.0 / targetSize) >= minQuality && (currentSize * 1.0 / targetSize) <= maxQuality))) {
			int mid = (left + right) >>> 1;
			result = mid;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, mid, baos);
			byte[] result1 = baos.toByteArray();
			currentSize = result1.length;
			if (currentSize < targetSize) {
				left = mid + 1;
			} else if (currentSize > targetSize) {
				right = mid - 1;
			} else {
				break;
			}
		}
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 保存图片到文件
	 *
	 * @param path      保存路径
	 * @param mBitmap   图片
	 * @param overwrite 是否覆盖
	 * @param quality   质量
	 * @return 大小
	 */
	public static long compress(String path, Bitmap mBitmap, boolean overwrite, int quality) {
		File targetFile = new File(path);
		long out;
		// An existing empty file is always deleted. A non-empty one is deleted only with
		// overwrite, otherwise -1 is returned.
		if (targetFile.exists()) {
			if (targetFile.length() < 1) {
				targetFile.delete();
			} else if (overwrite) {
				targetFile.delete();
			} else {
				return -1;
			}
		} else {
			// createFile only prepares the parent folders; FileOutputStream then creates the file.
			if (createFile(path)) {
				targetFile = new File(path);
			}
		}
		try {
			FileOutputStream outputStream = new FileOutputStream(targetFile);
			// 把位图的压缩信息写入到一个指定的输出流中
			mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			outputStream.flush();
			// 关闭输出流
			outputStream.close();
			// The bitmap is recycled after a successful write, so callers must read its size
			// before calling and must not reuse it afterward.
			if (!mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		// The return value is the length on disk, which callers compare against outSize.
		out = targetFile.length();

		return out;
	}

	public static boolean createFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		// The path needs a '/' after position 0. For example, "/a/b.jpg" creates "/a" if it is
		// missing, while "/b.jpg" or "b.jpg" returns false.
		int index = path.lastIndexOf("/");
		if (index == -1 || index == 0) {
			return false;
		} else {
			try {
				String foldername = path.substring(0, index);
				File folder = new File(foldername);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * 把相关元素复制到新文件
	 *
	 * @param src 源文件
	 * @param dst 目标文件
	 */
	private static void rotate(String src, String dst) {
		try {
			ExifInterface srcSef = new ExifInterface(src);
			ExifInterface dstSef = new ExifInterface(dst);
			// 把相关元素复制到新文件
			Class<ExifInterface> exifClass = ExifInterface.class;
			// Each public ExifInterface field whose name starts with "TAG" is a static tag-name
			// string. Passing a Class to field.get works because the argument is ignored for
			// static fields.
			Field[] fields = exifClass.getFields();
			for (Field field : fields) {
				String name = field.getName();
				if (!TextUtils.isEmpty(name) && name.startsWith("TAG")) {
					Object val = field.get(exifClass);

					if (val != null) {
						String value = val.toString();
						String attribute = srcSef.getAttribute(value);

						// Only tags present in the source are copied, and saveAttributes then
						// rewrites dst's header.
						if (attribute != null) {
							dstSef.setAttribute(value, attribute);
						}
					}
				}
			}
			// Every failure is swallowed, so the output image remains even when EXIF copying
			// fails.
			dstSef.saveAttributes();
		} catch (Exception exception) {
		} catch (Throwable throwable) {
		}
	}

	/**
	 * 获取具体的值 Parse a value
	 *
	 * @param str       percent or size
	 * @param max       for percent
	 * @param size      default
	 * @param precision 乘数，默认是1
	 * @return float
	 */
	public static float parseFloat(String str, float max, float size, float precision) {
		// A missing value falls back to the given default.
		if (str == null) {
			return size;
		}
		str = str.toLowerCase();
		// A "px" suffix is dropped. "120px" gives 120 times precision.
		if (str.endsWith("px")) {
			str = str.substring(0, str.length() - 2);
		}
		try {
			float v = Float.parseFloat(str);
			return v * precision;
		} catch (NumberFormatException ignored) {
		}

		// When the value is not a plain number, a percentage of max is tried: "50%" with max 800
		// gives 400. Anything else, such as "abc", returns size.
		if (str.endsWith("%")) {
			try {
				str = str.substring(0, str.length() - 1);
				float v = Float.parseFloat(str);
				return (max * v / 100.0f);
			} catch (Exception ignored) {
			}
		}
		return size;
	}

	public static float parseFloat(String str, float max, float size) {
		// "auto" maps to the default size, which is the original dimension at every call in this
		// class.
		if ("auto".equals(str)) {
			return size;
		}
		return parseFloat(str, max, size, 1.0f);
	}

	/**
	 * 压缩文件夹
	 *
	 * @param param
	 * @param callback
	 */
	public static void compress(String param, final ICallback callback) {
		String mSource;
		String mTarget;
		try {
			JSONObject mParamJSONObject = JsonHelper.parser(param);
			// 源目录
			mSource = JsonHelper.getString(mParamJSONObject, "src", "");
			// 目标zip
			mTarget = JsonHelper.getString(mParamJSONObject, "zipfile", "");
		} catch (JSONException e) {
			e.printStackTrace();
			callback.run(IO_EXCEPTION_PARAMS_FAILURE, getMsgByCode(IO_EXCEPTION_PARAMS_FAILURE), "");
			return;
		}
		if (TextUtils.isEmpty(mSource)) {
			callback.run(Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS, Compress.getMsgByCode(Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS), "");
			return;
		}

		if (!FileAccessor.getInstance().checkFilePath(mSource)) {
			callback.run(IO_EXCEPTION_PARAMS_FAILURE, getMsgByCode(IO_EXCEPTION_PARAMS_FAILURE), "");
			return;
		}

		// The source is made absolute and must sit under the document, doc, download or www roots
		// of FileAccessor.
		mSource = FileAccessor.getInstance().convert2AbsFullPath(mSource);
		if (!mSource.startsWith(FileAccessor.getInstance().getsDocumentFullPath()) //
				&& !mSource.startsWith(FileAccessor.getInstance().getsDocFullPath()) //
				&& !mSource.startsWith(FileAccessor.getInstance().getsDownloadFullPath())//
				&& !mSource.startsWith(FileAccessor.getInstance().getsWwwFullPath())) {
			callback.run(Compress.COMPRESS_NOT_SUPPORT_FILE_SYSTEM_, Compress.getMsgByCode(Compress.COMPRESS_NOT_SUPPORT_FILE_SYSTEM_), "");
			return;
		}

		final File fileSrc = new File(mSource);
		// 检测源文件是否存在
		if (!fileSrc.exists()) {
			callback.run(Compress.COMPRESS_FILE_OR_FOLDER_IS_NOT_EXIST, Compress.getMsgByCode(Compress.COMPRESS_FILE_OR_FOLDER_IS_NOT_EXIST), "");
			return;
		}
		mTarget = FileAccessor.getInstance().convert2AbsFullPath(mTarget);
		// With no target, a directory "/d/pics" zips to "/d/pics.zip" and a file "/d/a.txt" to
		// "/d/a.zip". A file with no extension leaves the target empty for checkFilePath to judge.
		if (TextUtils.isEmpty(mTarget)) {
			if (fileSrc.isDirectory()) {
				mTarget = mSource + ".zip";
			} else {
				int index = mSource.lastIndexOf(".");
				if (index > mSource.lastIndexOf(File.separator)) {
					mTarget = mSource.substring(0, index) + ".zip";
				}
			}
		}

		if (!FileAccessor.getInstance().checkFilePath(mTarget)) {
			callback.run(IO_EXCEPTION_PARAMS_FAILURE, getMsgByCode(IO_EXCEPTION_PARAMS_FAILURE), "");
			return;
		}
		final String zipFileStr = mTarget;
		final File targZipFile = new File(mTarget);
		YuExecutors.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The lock on the interned target path keeps concurrent zips to the same
					// archive from interleaving.
					synchronized (zipFileStr.intern()) {
						LogHelper.info(GZIPUtil.class, " get the synchronized lock  begin zip");
						// The archive is first written beside the source as name.zip and then
						// moved. A failed move raises an IOException, and the failure callback
						// follows.
						File zip = new File(fileSrc.getParent(), fileSrc.getName() + ".zip");
						GZIPUtil.zipDirectory(fileSrc, zip, "");
						targZipFile.getParentFile().mkdirs();
						if (!zip.renameTo(targZipFile)) {
							throw new IOException("move to " + zipFileStr + " failed");
						}
					}
					// Success and failure are both delivered on the UI thread, with "data" holding
					// the absolute target path.
					Platform.getInstance().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								LogHelper.info(GZIPUtil.class, "zip background ");
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("data", zipFileStr);
								callback.run("0", "", jsonObject);
							} catch (Exception e) {
								e.printStackTrace();
								callback.run(Compress.COMPRESS_EXCEPTION_OPERATE_FAIL, Compress.getMsgByCode(Compress.COMPRESS_EXCEPTION_OPERATE_FAIL), "");
							}
						}
					});
				} catch (Exception e) {
					Platform.getInstance().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							callback.run(Compress.COMPRESS_EXCEPTION_OPERATE_FAIL, Compress.getMsgByCode(Compress.COMPRESS_EXCEPTION_OPERATE_FAIL), "");
						}
					});
				}
			}
		}, "zipThread");
	}

	/**
	 * 解压文件，先按GBK编码解压，失败再按UTF-8
	 *
	 * @param param 参数
	 * @param callback 回掉
	 */
	public static void decompress(String param, ICallback callback) {
		String currencyZip;
		String currencyTarget;

		try {
			JSONObject mParamJSONObject = JsonHelper.parser(param);
			// 要解压的文件
			currencyZip = JsonHelper.getString(mParamJSONObject, "zipfile", "");
			// 解压的目标
			currencyTarget = JsonHelper.getString(mParamJSONObject, "target", "");
		} catch (JSONException e) {
			e.printStackTrace();
			callback.run(IO_EXCEPTION_PARAMS_FAILURE, getMsgByCode(IO_EXCEPTION_PARAMS_FAILURE), "");
			return;
		}
		if (TextUtils.isEmpty(currencyZip)) {
			callback.run(Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS, Compress.getMsgByCode(Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS), "");
			return;
		}

		if (!FileAccessor.getInstance().checkFilePath(currencyZip)) {
			callback.run(IO_EXCEPTION_PARAMS_FAILURE, getMsgByCode(IO_EXCEPTION_PARAMS_FAILURE), "");
			return;
		}

		if (!TextUtils.isEmpty(currencyTarget) && !FileAccessor.getInstance().checkFilePath(currencyTarget)) {
			callback.run(IO_EXCEPTION_PARAMS_FAILURE, getMsgByCode(IO_EXCEPTION_PARAMS_FAILURE), "");
			return;
		}

		if (!FileAccessor.getInstance().checkFilePath(currencyZip) && !TextUtils.isEmpty(currencyTarget)
				&& !FileAccessor.getInstance().checkFilePath(currencyTarget)) {
			callback.run(Compress.COMPRESS_NOT_SUPPORT_FILE_SYSTEM_, Compress.getMsgByCode(Compress.COMPRESS_NOT_SUPPORT_FILE_SYSTEM_), "");
			return;
		}

		// From here on the zip path is absolute, so that it can also derive a default target.
		currencyZip = FileAccessor.getInstance().convert2AbsFullPath(currencyZip);

		final File zipSrc = new File(currencyZip);

		if (!zipSrc.exists()) {
			callback.run(Compress.COMPRESS_FILE_OR_FOLDER_IS_NOT_EXIST, Compress.getMsgByCode(Compress.COMPRESS_FILE_OR_FOLDER_IS_NOT_EXIST), "");
			return;
		}

		String tempTarget = FileAccessor.getInstance().convert2AbsFullPath(currencyTarget);
		if (TextUtils.isEmpty(tempTarget)) {
			int index = currencyZip.lastIndexOf(".");
			// With no target, "/x/a.zip" extracts into "/x/a". A zip path whose last dot comes
			// before the last separator has no extension and is rejected.
			if (index <= currencyZip.lastIndexOf(File.separator)) {
				callback.run(IO_EXCEPTION_PARAMS_FAILURE, getMsgByCode(IO_EXCEPTION_PARAMS_FAILURE), "");
				return;
			}
			tempTarget = currencyZip.substring(0, index);
		}
		final String targetFilePath = tempTarget;
		YuExecutors.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// Extractions into the same target folder are serialized on the interned path.
				synchronized (targetFilePath.intern()) {

					try {
						// GBK is tried first and UTF-8 only when that throws. Only a second
						// failure reports an error.
						GZIPUtil.unzipFile(zipSrc, new File(targetFilePath), "GBK");
					} catch (Exception e) {

						try {
							GZIPUtil.unzipFile(zipSrc,new File(targetFilePath),"UTF-8");
						} catch (Exception e1) {
							Platform.getInstance().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									callback.run(Compress.COMPRESS_EXCEPTION_OPERATE_FAIL, Compress.getMsgByCode(Compress.COMPRESS_EXCEPTION_OPERATE_FAIL), "");
								}
							});
							// Returning here leaves the lock and skips the success callback below.
							return;
						}
					}
				}
				Platform.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("data", targetFilePath);
							callback.run("0", "", jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
							callback.run(Compress.COMPRESS_EXCEPTION_OPERATE_FAIL, Compress.getMsgByCode(Compress.COMPRESS_EXCEPTION_OPERATE_FAIL), "");
						}
					}
				});
			}
		}, "unzipThread");

	}

	/**
	 * 图片压缩时的参数设置
	 */
	static public class ParseParameters {
		/**
		 * source path
		 */
		String src;
		/**
		 * target path
		 */
		String dst;
		/**
		 * 源文件大小
		 */
		long length;
		/**
		 * 输出大小
		 */
		long outSize = Long.MAX_VALUE;
		/**
		 * 输出质量
		 */
		int quality;
		/**
		 * 裁剪
		 */
		Clip clip;
		/**
		 * 是否重写
		 */
		boolean overwrite;
		/**
		 * width and height are the requested output size in source pixels, while outWidth and
		 * outHeight are the bounds read from the source file.
		 */
		float width, height;
		int outWidth, outHeight;
		/**
		 * 旋转
		 */
		int rotate;

		/**
		 * 是否使width, height自动生效
		 */
		boolean isAuto = false;

		ParseParameters() {
		}

		/**
		 * Order matters: src must be resolved before auto() decodes its bounds, and clip is built
		 * after auto() because percentages use width and height.
		 */
		public boolean parse(JSONObject paramJSONObject) {
			src = paramJSONObject.optString("src");
			dst = paramJSONObject.optString("dst");
			src = FileAccessor.getInstance().removeFilePrefix(src);
			dst = FileAccessor.getInstance().removeFilePrefix(dst);
			src = FileAccessor.getInstance().convert2AbsFullPath(src);
			dst = FileAccessor.getInstance().convert2AbsFullPath(dst);
			overwrite = paramJSONObject.optBoolean("overwrite", false);
			quality = paramJSONObject.optInt("quality", -1);
			auto(paramJSONObject.optString("width", "auto"), paramJSONObject.optString("height", "auto"));
			// A missing "rotate" gives -1, which getBitmap treats as no rotation.
			rotate = paramJSONObject.optInt("rotate", -1);
			// clip
			JSONObject clipjson = paramJSONObject.optJSONObject("clip");
			if (clipjson != null) {
				clip = new Clip(clipjson.optString("top"), clipjson.optString("left"), clipjson.optString("width"), clipjson.optString("height"), width,
						height);
				if (!clip.check()) {
					String s = String.valueOf(clip);

					LogHelper.info(ZipUtil.class, "\u53c2\u6570\u9519\u8bef" + s);
					return false;
				}
			}
			String outSize = paramJSONObject.optString("outSize");
			if (!TextUtils.isEmpty(outSize)) {
				try {
					// outSize must be a whole number string: "2000" gives 2000, while "2k" makes
					// parse return false.
					this.outSize = Long.valueOf(outSize);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}

		/**
		 * 自动按比例获得合适的宽高
		 */
		public void auto(String sW, String sH) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels. length
			// is also read here, so src must already be absolute.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(src, options);
			options.inJustDecodeBounds = false;
			outWidth = options.outWidth;
			outHeight = options.outHeight;
			File file = new File(src);
			length = file.length();
			// When both sides are auto, the original size is kept and isAuto stays false, so
			// getBitmap does no scaling.
			if ("auto".equals(sW) && (sH.endsWith("auto"))) {
				// 都是auto,直接取原始尺寸
				isAuto = false;
				width = (float) outWidth;
				height = (float) outHeight;
			} else if ("auto".equals(sW)) {
				isAuto = true;
				float pixelsHeight = parseFloat(sH, outHeight, outHeight);
				height = pixelsHeight;
				// The missing side keeps the aspect ratio. For a 1000x500 source, height "100"
				// gives width 200, and width "200" gives height 100.
				width = (pixelsHeight * outWidth / outHeight);
			} else if ("auto".equals(sH)) {
				isAuto = true;
				float pixelsWidth = parseFloat(sW, outWidth, outWidth);
				width = pixelsWidth;
				height = (pixelsWidth * outHeight / outWidth);
			} else {
				isAuto = true;
				// When both sides are given, they are parsed independently and can change the
				// aspect ratio.
				width = parseFloat(sW, outWidth, outWidth);
				height = parseFloat(sH, outHeight, outHeight);
			}
		}

	}

	/**
	 * 裁剪
	 */
	static public class Clip {
		float top, left, clipWidth, clipHeight;
		float width, height;

		public Clip(String top, String left, String width, String height, float W, float H) {
			this.width = W;
			this.height = H;
			// top and left default to 0, and a percentage is taken of the target height or width.
			this.top = parseFloat(top, this.height, 0);
			this.left = parseFloat(left, this.width, 0);
			// A missing clip width or height covers the rest of the image. Oversized values are
			// clamped: with W 1000, left 800 and width "400", clipWidth becomes 200.
			this.clipWidth = parseFloat(width, this.width, this.width - this.left);
			this.clipHeight = parseFloat(height, this.height, this.height - this.top);
			if (this.clipWidth + this.left > this.width) {
				this.clipWidth = this.width - this.left;
			}
			if (this.clipHeight + this.top > this.height) {
				this.clipHeight = this.height - this.top;
			}
		}

		public boolean check() {
			// Only the starting corner is checked. It must lie within the target extent, and
			// equality is allowed.
			return this.top <= this.height && this.left <= this.width;
		}
	}
}
