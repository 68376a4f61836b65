/*
 * Unpacks a bundled archive of images, voice clips, stage data and an XML info file into the app's
 * private files, then serves stage and profile data for the game. initFromFile reads the archive
 * from assets; initFromCryptFile reads it from private storage and AES-256-decrypts it. Both run
 * expandPackage and, only if nothing throws, load mInfo from packageinfo.xml. Most getters forward
 * to that PackageInfo, while getYamaData reads back stage files the expansion wrote.
 * PackageFileIdxDefine maps logical indices to names in fileNames, choosing language and @2x
 * variants.
 */
package evrevan.shmusume;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pelreren.core.Utils;

public class Package {

	/**
	 * Set only at the end of a successful initFromFile or initFromCryptFile; every getter except
	 * getYamaData dereferences it.
	 */
	private PackageInfo mInfo;
	
	private Package() {
	}
	
	public String		getSubtitle() {
		return mInfo.getSubtitle();
	}
	
	/**
	 * Splits the profile text into lines. The three getters below each pick one line and return an
	 * empty string when the line count is not above their guard of 0, 1 or 2.
	 */
	public String[]		getProfile(int _girl) {
		return mInfo.getProfText(_girl).split("\n");
	}
	
	public String  getProfileName(int _girl) {
		String[] prof = getProfile(_girl);
		return (prof.length > 0 ? prof[PackageInfo.PROF_NAME_IDX] : "") ;
	}
	
	public String  getProfileAge(int _girl) {
		String[] prof = getProfile(_girl);
		return (prof.length > 1 ? prof[PackageInfo.PROF_AGE_IDX] : "") ;
	}
	
	public String  getProfileBwh(int _girl) {
		String[] prof = getProfile(_girl);
		return (prof.length > 2 ? prof[PackageInfo.PROF_BWH_IDX] : "") ;
	}
	
	public String getAlbumTitle(int _girl) {
		return mInfo.getAlbumTitle(_girl);
	}
	
	public int getYamaType(int _stage) {
		return mInfo.getYamatype(_stage);
	}

	/**
	 * Reads the stage file written by expandPackage into a fixed 500-byte buffer with a single
	 * read; if the file is shorter, the rest of the buffer stays zero. Any failure returns null,
	 * including a _stage outside 0 to 14, which throws while indexing the name list.
	 */
	public byte[] getYamaData(int _stage) {
		
		final String[] files = {
				"yama00.dat",
				"yama01.dat",
				"yama02.dat",
				"yama03.dat",
				"yama04.dat",
				"yama05.dat",
				"yama06.dat",
				"yama07.dat",
				"yama08.dat",
				"yama09.dat",
				"yama10.dat",
				"yama11.dat",
				"yama12.dat",
				"yama13.dat",
				"yama14.dat",
		};
		
		byte[] result = new byte[500]; // 山データ読み込みバッファ
		FileInputStream fin = null;
		ByteArrayOutputStream out = null;
		
		try {
			String fname = files[_stage];
			fin = G._context.openFileInput(fname);
			out = new ByteArrayOutputStream();
			fin.read(result);
			fin.close();
			out.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (fin != null) fin.close();
				if (out != null) out.close();
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			result = null;
			return null;
		}
		
		return result;
	}
	
	/**
	 * Converts the stored level to zero-based, so a stage whose level reads 3 gives 2.
	 */
	public int		getLevel(int _stage) {
		return mInfo.getStageLevel(_stage) - 1;
	}
	
	public String	getStageText(int _stage) {
		return mInfo.getStageText(_stage);
	}
	
	/**
	 * Passes the zero-based level from getLevel, not the stage number, to the per-level count
	 * lookup.
	 */
	public int		getHaiCount(int _stage) {
		int lv = this.getLevel(_stage);
		return mInfo.getHaiNum(lv);
	}
	
	public String	getStaff() {
		return mInfo.getStaff();
	}
	
	public int		getStaffSpeed() {
		return mInfo.getStaffSpeed();
	}
	
	/**
	 * Archive layout: file bodies are concatenated from offset 0 in fileNames order, followed at
	 * the very end by a table of FILE_NAME_MAX (68) four-byte big-endian sizes, 272 bytes in all.
	 * Each entry with a nonzero size is written as its own private file. A zero size only deletes
	 * any existing file of that name and consumes no bytes.
	 */
	private void expandPackage(byte[] _archive) {

		int fsize = 0;
		int pos   = 0;
		
		// 最後にある ファイルサイズテーブルを読み取り
		final int PackedFileNum = PackageFileIdxDefine.FILE_NAME_MAX;
		// With 68 entries, the table starts 272 bytes before the end of the archive.
		int tbloffset = _archive.length - (PackedFileNum * 4);
		int tblsize   = PackedFileNum * 4;

		ByteArrayOutputStream bos	= null;
		FileOutputStream out		= null;
		
		try {
			bos = new ByteArrayOutputStream();
			bos.write(_archive, tbloffset, tblsize);
			byte tbl[] = bos.toByteArray();
			
			for (int idx = 0; idx < PackedFileNum; ++idx) {
				int tblpos = idx * 4;
				// Masking each shifted byte removes sign extension: bytes 00 00 01 F4 give 500,
				// and 00 00 80 00 give 32768 rather than a negative value.
				fsize = ((tbl[tblpos] << 24) & 0xff000000) +
						((tbl[tblpos + 1] << 16) & 0x00ff0000) +
						((tbl[tblpos + 2]  << 8) & 0x0000ff00) +
						 (tbl[tblpos + 3] & 0x000000ff);
				
				// ファイルが存在すれば事前に削除
				File file = G._context.getFileStreamPath(fileNames[idx]);
				// Deleting first means an entry whose new size is zero leaves no file behind from
				// an earlier expansion.
				if (file.exists()) {
					file.delete();
				}
				
				if (fsize != 0) {
					try {
						out = G._context.openFileOutput(fileNames[idx], Context.MODE_PRIVATE );
						out.write(_archive, pos, fsize);
						out.close();

					} catch (Exception e) {
						e.printStackTrace();
						try { if (out != null) out.close(); } catch (IOException e1) {}
					}
					
					// The offset advances even when the write failed, so later files are still cut
					// from their correct positions.
					pos += fsize;
				}
			}
			
			bos.reset();
			bos.close();
							
		} catch (IOException e) {
			e.printStackTrace();
			
			try {
				if (out != null) out.close();
				bos.close();
				
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the whole asset into memory in 1 KB chunks, then expands it and loads package info.
	 * Any exception returns null rather than a partly built package.
	 */
	public static Package initFromFile(String _fname) {
		Package pack = new Package();
		InputStream in = null;
		ByteArrayOutputStream out = null;
		byte[] work = new byte[1024];
		
		try {
			AssetManager am = G._context.getAssets();
			in = am.open(_fname);
			out = new ByteArrayOutputStream();
			int size = 0;
			do {
				size = in.read(work);

				if (size > 0) {
					out.write(work, 0, size);
				}
				
			} while( size > 0);
				
			pack.expandPackage(out.toByteArray());

			in.close();
			out.close();
									
		} catch (Exception e) {
			e.printStackTrace();

			try {
				if( in != null ) in.close();
				if( out != null ) out.close();
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			return null;
		}
		
		// Loaded after expansion, under the same name as fileNames entry 0, which expandPackage
		// has just written.
		pack.mInfo = PackageInfo.initFromFile("packageinfo.xml");
		return pack;
	}
	
	/**
	 * Same flow as initFromFile, but the source is a private file and its bytes are decrypted with
	 * the key from G.getCryptKey before expansion. Errors here are not printed, only turned into
	 * null.
	 */
	public static Package initFromCryptFile(String _fname) {
		Package pack = new Package();
		FileInputStream fin = null;
		ByteArrayOutputStream out = null;
		byte[] work = new byte[1024];
		
		try {
			fin  = G._context.openFileInput(_fname);
			out = new ByteArrayOutputStream();
			int size = 0;
			do {
				size = fin.read(work);
	
				if (size > 0) {
					out.write(work, 0, size);
				}
				
			} while( size > 0);

			byte[] key  = G.getCryptKey();
			byte[] data = Utils.decryptAES256(key, out.toByteArray());
			pack.expandPackage(data);
	
			key  = null;
			data = null;

			fin.close();
			out.close();
									
		} catch (Exception e) {
			try {
				if( fin != null ) fin.close();
				if( out != null ) out.close();
				
			} catch (Exception e1) {
			}
			
			return null;
			
		} finally {
			work = null;
		}
		
		pack.mInfo = PackageInfo.initFromFile("packageinfo.xml");
		return pack;
	}
	
	public static final class PackageFileIdxDefine {
		public static final int XML_PACKAGEINFO		= 0;
		public static final int PNG_SUBTITLE_JP		= XML_PACKAGEINFO + 1;
		public static final int PNG_LANG_OFFSET		= 2;
		public static final int PNG_RETINA_OFFSET	= 1;
		public static final int PNG_TOP				= PNG_SUBTITLE_JP;					// 1
		public static final int PNG_GIRL01			= PNG_SUBTITLE_JP + 4;				// 5
		public static final int PNG_GIRL01M			= PNG_GIRL01 + 2;					// 7
		public static final int PNG_GIRL02			= PNG_GIRL01M + 2;					// 9
		public static final int PNG_GIRL02M			= PNG_GIRL02 + 2;					// 11
		public static final int PNG_GIRL03			= PNG_GIRL02M + 2;					// 13
		public static final int PNG_GIRL03M			= PNG_GIRL03 + 2;					// 15
		public static final int PNG_CHARICON1		= PNG_GIRL03M + 2;					// 17
		public static final int PNG_CHARICON2		= PNG_CHARICON1 + 2;				// 19
		public static final int PNG_CHARICON3		= PNG_CHARICON2 + 2;				// 21
		public static final int PNG_BACKLOGO1		= PNG_CHARICON3 + 2;				// 23
		public static final int PNG_BACKLOGO2		= PNG_BACKLOGO1 + 2;				// 25
		public static final int PNG_BACKLOGO3		= PNG_BACKLOGO2 + 2;				// 27
		public static final int PNG_MAX				= PNG_BACKLOGO3 + 1;
		/**
		 * Index of the last PNG slot, 28 (backlogo3@2x); the MP3 block starts right after it.
		 */
		private static final  int PNG_BACKLOGO32X	= PNG_BACKLOGO2 + (PNG_RETINA_OFFSET * 2) + 1;
		public static final int MP3_TOP				= PNG_BACKLOGO32X + 1;
		public static final int MP3_VOICE11			= MP3_TOP;
		public static final int MP3_VOICE12			= MP3_VOICE11 + 1;
		public static final int MP3_VOICE13			= MP3_VOICE12 + 1;
		public static final int MP3_VOICE14			= MP3_VOICE13 + 1;
		public static final int MP3_VOICE15			= MP3_VOICE14 + 1;
		public static final int MP3_VOICE16			= MP3_VOICE15 + 1;
		public static final int MP3_VOICE17			= MP3_VOICE16 + 1;
		public static final int MP3_VOICE18			= MP3_VOICE17 + 1;
		public static final int MP3_VOICE21			= MP3_VOICE18 + 1;
		public static final int MP3_VOICE22			= MP3_VOICE21 + 1;
		public static final int MP3_VOICE23			= MP3_VOICE22 + 1;
		public static final int MP3_VOICE24			= MP3_VOICE23 + 1;
		public static final int MP3_VOICE25			= MP3_VOICE24 + 1;
		public static final int MP3_VOICE26			= MP3_VOICE25 + 1;
		public static final int MP3_VOICE27			= MP3_VOICE26 + 1;
		public static final int MP3_VOICE28			= MP3_VOICE27 + 1;
		public static final int MP3_VOICE31			= MP3_VOICE28 + 1;
		public static final int MP3_VOICE32			= MP3_VOICE31 + 1;
		public static final int MP3_VOICE33			= MP3_VOICE32 + 1;
		public static final int MP3_VOICE34			= MP3_VOICE33 + 1;
		public static final int MP3_VOICE35			= MP3_VOICE34 + 1;
		public static final int MP3_VOICE36			= MP3_VOICE35 + 1;
		public static final int MP3_VOICE37			= MP3_VOICE36 + 1;
		public static final int MP3_VOICE38			= MP3_VOICE37 + 1;
		public static final int MP3_MAX				= MP3_VOICE38 + 1 - MP3_TOP;
		public static final int DAT_YAMA_TOP		= MP3_TOP + MP3_MAX;
		public static final int DAT_YAMA00			= DAT_YAMA_TOP;
		public static final int DAT_YAMA01			= DAT_YAMA_TOP + 1;
		public static final int DAT_YAMA02			= DAT_YAMA01 + 1;
		public static final int DAT_YAMA03			= DAT_YAMA02 + 1;
		public static final int DAT_YAMA04			= DAT_YAMA03 + 1;
		public static final int DAT_YAMA05			= DAT_YAMA04 + 1;
		public static final int DAT_YAMA06			= DAT_YAMA05 + 1;
		public static final int DAT_YAMA07			= DAT_YAMA06 + 1;
		public static final int DAT_YAMA08			= DAT_YAMA07 + 1;
		public static final int DAT_YAMA09			= DAT_YAMA08 + 1;
		public static final int DAT_YAMA10			= DAT_YAMA09 + 1;
		public static final int DAT_YAMA11			= DAT_YAMA10 + 1;
		public static final int DAT_YAMA12			= DAT_YAMA11 + 1;
		public static final int DAT_YAMA13			= DAT_YAMA12 + 1;
		public static final int DAT_YAMA14			= DAT_YAMA13 + 1;
		public static final int DAT_YAMA_MAX		= DAT_YAMA14 + 1 - DAT_YAMA_TOP;
		public static final int FILE_NAME_MAX		= DAT_YAMA14 + 1;
		
		public static final String getFileName(int _idx) {
			assert(_idx >= 0 && _idx < FILE_NAME_MAX);
			
			int idx = _idx;
			if( idx == PNG_SUBTITLE_JP ) {
				idx += (G.isLocaleJapanese ? 0 : PNG_LANG_OFFSET);
			}

			// ＜Retine対応データを変換
			if( idx >= PNG_TOP && idx < PNG_MAX ) {
				idx += PNG_RETINA_OFFSET;
			}
			
			return fileNames[idx];
		}
	};

	/**
	 * The order must match the archive's size table and PackageFileIdxDefine, since expandPackage
	 * writes entry i under name i. getYamaData's own list must also agree with entries 53 to 67.
	 */
	private static final String[] fileNames = {
		"packageinfo.xml",
		
		"subtitle_jp.png",
		"subtitle_jp@2x.png",
		"subtitle_en.png",
		"subtitle_en@2x.png",
		
		"girl01.png",
		"girl01@2x.png",
		"girl01m.png",
		"girl01m@2x.png",
		"girl02.png",
		"girl02@2x.png",
		"girl02m.png",
		"girl02m@2x.png",
		"girl03.png",
		"girl03@2x.png",
		"girl03m.png",
		"girl03m@2x.png",
		
		"charicon1.png",
		"charicon1@2x.png",
		"charicon2.png",
		"charicon2@2x.png",
		"charicon3.png",
		"charicon3@2x.png",
		
		"backlogo1.png",
		"backlogo1@2x.png",
		"backlogo2.png",
		"backlogo2@2x.png",
		"backlogo3.png",
		"backlogo3@2x.png",
		
		"voice11.mp3",
		"voice12.mp3",
		"voice13.mp3",
		"voice14.mp3",
		"voice15.mp3",
		"voice16.mp3",
		"voice17.mp3",
		"voice18.mp3",
		
		"voice21.mp3",
		"voice22.mp3",
		"voice23.mp3",
		"voice24.mp3",
		"voice25.mp3",
		"voice26.mp3",
		"voice27.mp3",
		"voice28.mp3",
		
		"voice31.mp3",
		"voice32.mp3",
		"voice33.mp3",
		"voice34.mp3",
		"voice35.mp3",
		"voice36.mp3",
		"voice37.mp3",
		"voice38.mp3",
		
		"yama00.dat",
		"yama01.dat",
		"yama02.dat",
		"yama03.dat",
		"yama04.dat",
		"yama05.dat",
		"yama06.dat",
		"yama07.dat",
		"yama08.dat",
		"yama09.dat",
		"yama10.dat",
		"yama11.dat",
		"yama12.dat",
		"yama13.dat",
		"yama14.dat",
	};
}
