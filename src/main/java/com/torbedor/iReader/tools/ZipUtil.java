/*
 * Reads and writes zip and gzip data: several extractors walk an archive with ZipInputStream or
 * ZipFile and copy chosen entries to disk, a few read one entry into a String, and the packers
 * build archives from files, folders, byte arrays or strings. Every method that writes entries
 * under a folder first passes the entry name through isInsideDir, which compares canonical paths
 * so a name like "../x" cannot land outside that folder. Bytes then go through writeEntry or an
 * inline copy loop. The instance methods unzipStream, unzipFile and unzipPluginFile share
 * unzipPaths: each clears it first and appends every file it writes, so getUnzipPaths reflects
 * only the latest of those calls. Many failures are caught, printed and turned into false, null or
 * an empty result rather than thrown.
 */
package com.torbedor.iReader.tools;

import android.util.Log;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.plugin.PluginUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

final public class ZipUtil
{

	public static final String zipTag            = "Zip";
	/**
	 * Chunk size for the extract buffers; writeEntry always asks for bufferSize bytes, so any
	 * buffer handed to it must be at least this long.
	 */
	public static final int    bufferSize        = 8192;

	public ZipUtil()
	{
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE)
		{
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Filled by unzipStream, unzipFile and unzipPluginFile with the absolute path of each regular
	 * file they write; directory entries and skipped entries are never added.
	 */
	ArrayList<String> unzipPaths = new ArrayList<String>();
	/**
	 * Returns the list itself, not a copy, so a later extract call on the same instance clears and
	 * refills what a caller is holding.
	 */
	public final ArrayList<String> getUnzipPaths() {
		return unzipPaths;
	}
	/************************************************************************/
	/* 解压缩功能.将zip输入流解压到folderPath目录下. */
	/************************************************************************/
	public final boolean unzipStream(InputStream zipS, String folderPath, boolean remove)
	{
		// Null stream or empty folder returns false before unzipPaths is touched; otherwise the
		// result is true only when no IOException stopped the loop and at least one entry passed
		// the folder check.
		if(zipS == null || folderPath== null  || "".equals(folderPath))
		{
			return false;
		}
		boolean ret = true;
		boolean find = false;
		byte[] buffer = new byte[bufferSize];
		ZipInputStream zipIn = null;
		unzipPaths.clear();
		try
		{
			zipIn = new ZipInputStream(zipS);
			ZipEntry zipEntry = null;
			while ((zipEntry = zipIn.getNextEntry()) != null)
			{
			
				String szName = zipEntry.getName();
				try
				{
					// Entries that would resolve outside folderPath are skipped and do not set
					// find, so an archive made only of such names reports false.
					if (!isInsideDir(folderPath, szName))
					{
						continue;
					}
					File unzipFile = new File(folderPath + File.separator + szName);
					if (zipEntry.isDirectory())
					{
						if(!unzipFile.exists())
						{
							if (!unzipFile.mkdirs())
							{
								LOG.E("LOG", "unzipFile mkDirs Fail");
							}
						}
					}
					else
					{
						boolean exist = unzipFile.exists();
						// With remove set, an existing file is deleted and recreated empty;
						// without it, writeEntry's FileOutputStream still truncates the file
						// before writing.
						if(remove && exist)
						{
							unzipFile.delete();
							unzipFile.createNewFile();
						}
						// exist keeps its value from before the delete, so a removed-and-recreated
						// file skips this branch; only a new file gets its parent folders made
						// here.
						if (!exist)
						{
							File parentFile= unzipFile.getParentFile();
							parentFile.mkdirs();
							unzipFile.createNewFile();
						}
						// ZipInputStream returns -1 at the end of each entry, so writeEntry copies
						// just this entry and leaves zipIn positioned for getNextEntry.
						writeEntry(zipIn, unzipFile, buffer);
						unzipPaths.add(unzipFile.getAbsolutePath());
					}
					find = true;
				}
				catch (IOException e)
				{
					// An IOException from the path check, file creation or copying aborts the rest
					// of the archive and makes the result false; files already written stay on
					// disk and in unzipPaths.
					e.printStackTrace();
					ret = false;
					break;
				}
			}
			// The caller's stream is closed as well on this path, so the caller hands ownership of
			// zipS to this method.
			zipIn.close();
			zipS.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = false;
		}
		return (ret && find);
	}

	
	/**
	 * 解压zip包中指定的文件
	 * @param zipFile	zip路径
	 * @param dstFile	解压后存放的文件的全路径
	 * @param srcFile	zip包中要解压的文件名
	 * @return	是否解压成功
	 */
	public static boolean extractEntryToFile(String zipFile,String dstFile,String srcFile) 
	{
		boolean ret = false;
		// An empty entry name returns false before the archive is opened.
		if( "".equals(srcFile))			//"".equals()解决'null'问题
		{
			return ret;
		}
        ZipInputStream zipIn = null;
		byte[] buffer = new byte[bufferSize];
		InputStream s = null;
		try 
		{
			File file = new File(zipFile);
			s = new FileInputStream(file);
	        zipIn = new ZipInputStream(s);
			while (true)
			{
				ZipEntry entry = zipIn.getNextEntry();
				if(entry == null)
					break;
				String szName = entry.getName();
				// Only the first entry whose full name equals srcFile is copied; no parent folders
				// are made for dstFile, so a missing folder makes FileOutputStream throw and the
				// result stays false.
				if (srcFile.equals(szName))
				{
					File unzipFile = new File(dstFile);	
					writeEntry(zipIn, unzipFile, buffer);
					ret = true;
					break;
				}
			}
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				s.close();
				zipIn.close();
			}
			catch (Exception e) 
			{
			}
		}
		return ret;
	}
	
	/**
	 * 读取zip包中指定文件的内容
	 * @param zipFile	zip包路径 全路径
	 * @param relateFile	zip包中对应的该文件目录，相对路径
	 * @return	对应文件的内容
	 */
	public String readEntryAsString(String zipFile, String relateFile)
	{
		// Stays "" when the entry is missing, the archive cannot be read, or the entry is empty.
		String ret = "";
		ZipInputStream zipIn = null;
		byte[] buffer = new byte[ZipUtil.bufferSize];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream s = null;
		try 
		{
			File file = new File(zipFile);
			s = new FileInputStream(file);
			zipIn = new ZipInputStream(s);			
            while (true) 
            {
            	ZipEntry entry = zipIn.getNextEntry();
            	if(entry == null)
                {
            		break;
                }
            	String szName = entry.getName();
            	// Exact match on the full entry path, e.g. "META-INF/container.xml"; the first
            	// such entry is read whole and the scan stops.
            	if (relateFile.equals(szName))
            	{
            		int b = 0;
					while ((b = zipIn.read(buffer, 0, ZipUtil.bufferSize)) != -1) 
					{
						bos.write(buffer, 0, b);
					}
					byte[] tmp = bos.toByteArray();
					// Always decoded as UTF-8, independent of the platform charset.
					ret = new String(tmp, 0, tmp.length, "utf-8");
					break;
            	}
            }
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				s.close();
				zipIn.close();
			}
			catch (Exception e) 
			{
			}
		}
		return ret;
	}
	
	
	/**
	 * 解压zip包中符合一定模式的文件
	 * @param zipFile	zip包路径
	 * @param toDir		解压文件存放目录
	 * @param fileNameReg	文件名号模式
	 * @param onlyFirst 是否只解压查找到的第一个文件
	 * @return	最后解压的文件路径
	 */
	public static String unzipMatchingEntry(String zipFile, String toDir,String fileNameReg,boolean onlyFirst) 
	{
		// 默认是没找到的
		String firstFile = "";
		// Compiled outside the try, so a malformed pattern throws PatternSyntaxException to the
		// caller; the one Matcher is reused for every entry through reset.
		Matcher m = Pattern.compile(fileNameReg).matcher("");
		byte[] buffer = new byte[ZipUtil.bufferSize];
		ZipInputStream zipIn = null;
		InputStream s = null;
		try 
		{
			File file = new File(zipFile);
			s = new FileInputStream(file);
		    zipIn = new ZipInputStream(s);
		    ZipEntry entry = null;
			while ((entry = zipIn.getNextEntry()) != null) 
			{
				String szName = entry.getName();

				// relName 是解压目标路径，即toDir加上条目名
				String relName = toDir + szName;
				// find() matches anywhere in relName, and toDir is joined with no separator, so
				// toDir should end with one: toDir "/data/out/", entry "lib/a.so", pattern
				// "\\.so$" gives relName "/data/out/lib/a.so", which matches.
				if (m.reset(relName).find() && isInsideDir(toDir, szName))
				{
					File unzipFile = new File(toDir);
					// When toDir is a folder, createDirWithFile prepares relName and the entry
					// goes there; otherwise toDir itself is the output file, and every further
					// match rewrites it.
					if (unzipFile.isDirectory()) 
					{
						FILE.createDirWithFile(relName);
						unzipFile = new File(relName);
					}						
					writeEntry(zipIn, unzipFile, buffer);
					// Holds the last written path, or the first when onlyFirst ends the scan; ""
					// means nothing matched or an error came before any write.
					firstFile = unzipFile.getAbsolutePath();
					if (onlyFirst)
						break;
				} 
			} 
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				s.close();
				zipIn.close();
			}
			catch (Exception e) 
			{
			}
		}
		return firstFile;
	}


	/**
	 * 解压zip里文件
	 * @param zipFile	zip包路径
	 * @param toDir		解压文件存放目录
	 * @param fileNameReg	文件名前缀
	 * @return	是否解压成功
	 */
	public static boolean unzipPluginEntries(String zipFile, String toDir,String fileNameReg,String pathInfo)
	{
		boolean ret = false;
		byte[] buffer = new byte[ZipUtil.bufferSize];
		ZipInputStream zipIn = null;
		InputStream s = null;
		try
		{
			File file = new File(zipFile);
			s = new FileInputStream(file);
		    zipIn = new ZipInputStream(s);
		    ZipEntry entry = null;
		    while ((entry = zipIn.getNextEntry()) != null)
		    {
		        String szName = entry.getName();
		        // The target path comes from PluginUtil.getFinalSoName with pathInfo, while the
		        // prefix and folder checks below use the raw entry name.
		        String relName = PluginUtil.getFinalSoName(toDir + szName, pathInfo);
		        // fileNameReg is used as a literal prefix, not a pattern: "lib/armeabi/" selects
		        // "lib/armeabi/libx.so".
		        if(szName.startsWith(fileNameReg) && isInsideDir(toDir, szName))
		        {
		            File unzipFile = new File(toDir);
		            if (unzipFile.isDirectory())
		            {
		                FILE.createDirWithFile(relName);
		                unzipFile = new File(relName);
		            }
		            writeEntry(zipIn, unzipFile, buffer);
		        }
		    }
		    // True as soon as the whole archive was walked, even if no entry matched; only an
		    // exception gives false.
		    ret = true;
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}
		finally 
		{
			try
			{
				s.close();
				zipIn.close();
			}
			catch (Exception e) 
			{
			}
		}
		return ret;
	}
	

	/**************************************************************************
	 * 通过输入条件,读取Zip包内相关文件的文本信息.
	 * 异常: 如果文件不存在,或者文件无法打开,返回NULL.
	 * pragma:如果fileName为"",返回NULL.
	 *        如果fileName无法定位到相关文件,返回NULL.
	 *************************************************************************/
	public static String readEntryText(String zipFile,String fileNameReg)
    {
		String ret = null;	
		byte[] buffer = new byte[ZipUtil.bufferSize];
		ZipInputStream zipIn = null;
		InputStream s = null;
		ByteArrayOutputStream bos = null;
		try 
		{
			File file = new File(zipFile);
			// A missing archive returns null without opening anything.
			if (!file.exists())
				return ret;
			s = new FileInputStream(file);
	        zipIn = new ZipInputStream(s);
            while (true)
            {
            	ZipEntry entry = zipIn.getNextEntry();
            	if (entry == null)
            		break;
            	String szName = entry.getName();
                if (szName.equals(fileNameReg))
                {
                	bos = new ByteArrayOutputStream();
            		int b = 0,total = 0;		
            		while ((b = zipIn.read(buffer, 0, ZipUtil.bufferSize)) != -1) 
            		{
            			bos.write(buffer, 0, b);
            			total += b;
            		}
            		// An empty matching entry leaves ret null and the scan goes on, so a later
            		// entry with the same name can still be returned.
            		if (total > 0)
            		{
            			// Decodes with the platform default charset, unlike readEntryAsString,
            			// which fixes UTF-8.
            			ret = bos.toString();
            			break;
            		}
                }
            }
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				Util.close(s);
                Util.close(zipIn);	
                Util.close(bos);
			}
			catch (Exception e) 
			{
	            e.printStackTrace();
			}
		}
		return ret;
    }

	/**
	 * 解压文件到指定目录
	 * @param zipFile	zip包路径
	 * @param toDir	解压文件存放目录
	 * @param remove 是否先删除已存在的同名文件
	 * @return 是否解压成功
	 */
	public boolean unzipFile(String zipFile, String toDir,boolean remove)
	{
		// Same flow as unzipStream, but the archive is opened from a path here and both streams
		// are closed here.
		boolean ret = true;
		boolean find = false;
		byte[] buffer = new byte[bufferSize];
		ZipInputStream zipIn = null;
		InputStream s = null;
		unzipPaths.clear();
		try
		{
			File file = new File(zipFile);
			s = new FileInputStream(file);
			zipIn = new ZipInputStream(s);
			ZipEntry entry = null;
			while ((entry = zipIn.getNextEntry()) != null)
			{
				String szName = entry.getName();

				try
				{
					if (!isInsideDir(toDir, szName))
					{
						continue;
					}
					File unzipFile = new File(toDir + File.separator + szName);
					if (entry.isDirectory())
					{
						if(!unzipFile.exists())
						{
							if (!unzipFile.mkdirs())
							{
								LOG.E("LOG", "unzipFile mkDirs Fail");
							}
						}
					}
					else
					{		
						boolean exist = unzipFile.exists();
						if(remove && exist)
						{
							unzipFile.delete();
							unzipFile.createNewFile();
						}
						if (!exist)
						{
							File parentFile= unzipFile.getParentFile();
							parentFile.mkdirs();
							unzipFile.createNewFile();
						}
						writeEntry(zipIn, unzipFile, buffer);
						unzipPaths.add(unzipFile.getAbsolutePath());
					}
					find = true;
				}
				catch (IOException e) 
				{
					e.printStackTrace();
					ret = false;
					break;
				}
			}
			zipIn.close();
			s.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = false;
		}

		// Success also needs find, so an archive with no entry inside toDir reports false.
		if(ret)
		{
			if(!find)
			{
				ret = false;
			}
		}
		FILE.close(zipIn);
		FILE.close(s);
		return ret;
	}
	
	/**
	 * 解压文件到指定目录
	 * @param zipFile	zip包路径  全路径
	 * @param toDir		解压文件存放目录
	 * @param remove	是否先删除已存在的同名文件
	 * @param pathName	插件名
	 * @param pathString	pathName 对应的 path值
	 * @return	是否解压成功
	 */
	public boolean unzipPluginFile(String pathName, String pathString ,String zipFile, String toDir,boolean remove)
	{
		boolean ret = true;
		boolean find = false;
		byte[] buffer = new byte[bufferSize];
		ZipInputStream zipIn = null;
		InputStream s = null;
		unzipPaths.clear();
		try
		{
			File file = new File(zipFile);
			s = new FileInputStream(file);
			zipIn = new ZipInputStream(s);
			ZipEntry entry = null;
			while ((entry = zipIn.getNextEntry()) != null)
			{
				String szName = entry.getName();
				// Any entry ending in ".apk" is renamed to pathString + ".jar" at the top of
				// toDir: "x/plugin.apk" with pathString "reader" becomes toDir/reader.jar.
				if(szName.endsWith(".apk")){
					szName = pathString +".jar";
				}

				try
				{
					// The folder check runs on the renamed name, so a renamed apk is judged by
					// pathString.
					if (!isInsideDir(toDir, szName))
					{
						continue;
					}
					File unzipFile = new File(toDir + File.separator + szName);
					if (entry.isDirectory())
					{
						if(!unzipFile.exists())
						{
							if (!unzipFile.mkdirs())
							{
								LOG.E("LOG", "unzipFile mkDirs Fail");
							}
						}
					}
					else
					{		
						boolean exist = unzipFile.exists();
						if(remove && exist)
						{
							unzipFile.delete();
							unzipFile.createNewFile();
						}
						if (!exist)
						{
							File parentFile= unzipFile.getParentFile();
							parentFile.mkdirs();
							unzipFile.createNewFile();
						}
						writeEntry(zipIn, unzipFile, buffer);
						unzipPaths.add(unzipFile.getAbsolutePath());
					}
					find = true;
				}
				catch (IOException e) 
				{
					e.printStackTrace();
					ret = false;
					break;
				}
			}
			zipIn.close();
			s.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = false;
		}

		if(ret)
		{
			if(!find)
			{
				ret = false;
			}
		}
		FILE.close(zipIn);
		FILE.close(s);
		return ret;
	}

	
	/**
	 * zip方式压缩
	 * 
	 * @param srcFileString 要压缩的文件或文件夹
	 * @param zipFileString 压缩完成的Zip路径
	 * @throws Exception
	 */
	final public static void zipFolder(String srcFileString, String zipFileString) throws Exception
	{
		// 创建Zip包
		Log.v("XZip", "ZipFolder(String, String)");

		// The output file is opened before the try, so a failure to create it propagates without
		// any stream to close.
		ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));
		// Entries are named relative to the source's parent folder, so folder /sdcard/books yields
		// names like books/a.txt, and a single file yields just its own name.
		try
		{
			// 要压缩的文件
			File file = new File(srcFileString);

			// 压缩
			zipEntries(file.getParent() + File.separator, file.getName(), outZip);

			// 完成,关闭
			outZip.finish();
		}
		finally
		{
			outZip.close();
		}
	}
	
	/**
	 * zip方式压缩文件列表
	 * 
	 * @param toPath 完成的Zip路径
	 * @throws Exception
	 */
	public static void zipFiles(List<String> files, String toPath) throws Exception
	{
		ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(toPath));
		boolean valid = false;
		for(int i = 0; i < files.size(); i++){
			String filePath = files.get(i);
			// Paths that FILE.isExist rejects are skipped rather than failing the whole archive.
			if(!FILE.isExist(filePath) || filePath == null){
				continue;
			}
			String fileName = FILE.getName(filePath);
			if(fileName == null){
				continue;
			}
			// Entries are named from FILE.getName alone, so two files with the same name in
			// different folders give ZipOutputStream a duplicate name, which it rejects with a
			// ZipException.
			ZipEntry zipEntry = new ZipEntry(fileName);
			FileInputStream inputStream = new FileInputStream(filePath);

			outZip.putNextEntry(zipEntry);

			int len = 0;
			byte[] buffer = new byte[4096];
			while ((len = inputStream.read(buffer)) != -1)
			{
				outZip.write(buffer, 0, len);
			}
			valid = true;
			outZip.closeEntry();
			inputStream.close();
		}
		// 完成,关闭
		outZip.finish();
		outZip.close();
		// When no file was added, the output is deleted and a plain Exception is thrown, so
		// callers see a failure instead of an empty archive.
		if(!valid){
			FILE.delete(toPath);
			throw new Exception();
		}
	}

	/**
	 * 递归压缩文件或文件夹
	 * 
	 * @throws Exception
	 */
	private static void zipEntries(String folderString, String fileString, ZipOutputStream zipOutputSteam)
		throws Exception
	{
		Log.v("XZip", "ZipFiles(String, String, ZipOutputStream)");

		if (zipOutputSteam == null)
			return;

		// folderString already ends in a separator, so this rebuilds the real path from the parent
		// folder plus the relative entry name.
		File file = new File(folderString + fileString);

		if (file.isFile())
		{
			ZipEntry zipEntry = new ZipEntry(fileString);
			FileInputStream inputStream = new FileInputStream(file);
			zipOutputSteam.putNextEntry(zipEntry);

			int len = 0;
			byte[] buffer = new byte[4096];

			while ((len = inputStream.read(buffer)) != -1)
			{
				zipOutputSteam.write(buffer, 0, len);
			}

			inputStream.close();
		}
		else
		{
			String fileList[] = file.list();

			// 没有子文件和压缩
			if (fileList.length <= 0)
			{
				ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
				zipOutputSteam.putNextEntry(zipEntry);
				zipOutputSteam.closeEntry();
			}

			// 子文件和递归
			for (int i = 0; i < fileList.length; i++)
			{
				// Recursion extends the relative name: "books" with child "a.txt" becomes
				// "books/a.txt" on a platform whose separator is "/".
				zipEntries(folderString, fileString + File.separator + fileList[i], zipOutputSteam);
			}
		}

		zipOutputSteam.closeEntry();
	}
	
	/**
	 * 字节数组压缩方法
	 * @param src 
	 */
	final public static byte[] zipBytes(byte[] src) throws IOException
	{
		ByteArrayOutputStream bos = null;
		byte[] result = null;
		ZipOutputStream zis = null;
		try 
		{
			bos = new ByteArrayOutputStream();
			zis = new ZipOutputStream(bos);
			// Wraps the bytes as a single entry named "zip", so the result is a complete zip
			// archive, not raw deflate data; a null src or any failure ends in the catch and
			// returns null.
			ZipEntry entry = new ZipEntry("zip");
			entry.setSize(src.length);
			zis.putNextEntry(entry);
			zis.write(src);
			zis.closeEntry();
			zis.close();
			result = bos.toByteArray();
			bos.close();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 压缩
	 * @param data
	 * @return
	 */
	final public static byte[] gzipBytes(byte[] data){
		ByteArrayOutputStream bos = null;
		byte[] result = null;
		GZIPOutputStream gzip = null;
		try {
			bos = new ByteArrayOutputStream();
			gzip = new GZIPOutputStream(bos);
			gzip.write(data);
			// finish writes the gzip trailer; the bytes are taken only after close, so the result
			// is complete; any failure returns null.
			gzip.finish();
			gzip.close();
			result = bos.toByteArray();
			bos.close();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * 解压
	 * @param data
	 * @return
	 */
	final public static byte[] gunzipBytes(byte[] data){
		ByteArrayInputStream bis = null;
		ByteArrayOutputStream baos = null;
		GZIPInputStream gzip = null;
		byte[] b = null;
		try 
		{
			bis = new ByteArrayInputStream(data);
			// Input that is not gzip makes the GZIPInputStream constructor throw an IOException,
			// which is caught, so the method returns null.
			gzip = new GZIPInputStream(bis);
			byte[] buf = new byte[1024];
			int num = -1;
			baos = new ByteArrayOutputStream();
			while ((num = gzip.read(buf, 0, buf.length)) != -1) 
			{
			  baos.write(buf, 0, num);
			}
			b = baos.toByteArray();
			baos.flush();
			baos.close();
			gzip.close();
			bis.close();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return b;
	}

	/**
	 * 解压Zip文件
	 * 
	 * @param zipFilePath
	 *            Zip文件路径
	 * @param folderPath
	 *            解压文件的文件夹路径
	 * @param srcName
	 *            要解压的目录名
	 * @return
	 */
	final public static boolean unzipDirectory(String zipFilePath, String folderPath, String srcName)
	{
		// Extracts every entry under the subfolder named srcName, dropping each entry's first path
		// component; files already written are deleted again if an IOException stops the run.
		File zipFile = new File(zipFilePath);
		File desDir = new File(folderPath);
		if (!desDir.exists())
		{
			desDir.mkdirs();
		}

		ZipFile zf = null;
		try
		{
			zf = new ZipFile(zipFile);
		}
		catch (ZipException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		boolean unzipStatus = true;

		ArrayList<File> files = new ArrayList<File>();
		String regex = null;
		// Normalises the folder name to end in "/": "images" and "images/" both become "images/".
		if (srcName.endsWith("/")) 
		{
			regex = srcName;
		} else 
		{
			regex = srcName +"/";
		}
		// 当前匹配的目录，遇到以regex结尾的目录条目时更新
		String matchDir = regex;
		
		Enumeration<?> entries = zf.entries();
		while (entries.hasMoreElements())
		{
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			try
			{
				InputStream ips = zf.getInputStream(entry);
				String entryName = entry.getName();
				// Drops the first path component: "root/images/p.png" becomes "images/p.png"; a
				// name without '/' gives indexOf -1, so substring(0) keeps it whole.
				int i = entryName.indexOf('/');
				String tmp = entryName.substring(i + 1);
				if (!isInsideDir(folderPath, tmp))
				{
					ips.close();
					continue;
				}
				String str = folderPath + File.separator + tmp;
				// The path's bytes as ISO-8859-1 are reread as GB2312 to build the destination
				// name.
				String str1 = new String(str.getBytes("8859_1"), "GB2312");
				// Runs for every entry in the folder, including directories and entries not
				// written below, so their folder chain exists on disk either way.
				FILE.createDirWithFile(str1);
				File desFile = new File(str1);

				if (entry.isDirectory())
				{
					// A directory entry ending in regex becomes the current matchDir; files are
					// then picked by a substring test. For srcName "images", entry "root/images/"
					// sets matchDir, and "root/images/p.png" is written to
					// folderPath/images/p.png.
					if (entryName.endsWith(regex)){
						matchDir = entryName;
					}
					ips.close();
					continue;
				}
				if (entryName.indexOf(matchDir) >= 0)

				{
					System.out.println(entryName + "  " + matchDir);
					OutputStream ops = new BufferedOutputStream(new FileOutputStream(desFile));
					byte[] buffer = new byte[4096];
					int realLength;
					while ((realLength = ips.read(buffer)) > 0)
					{
						ops.write(buffer, 0, realLength);
					}
					// 解压文件失败时，需要删除解压后生成的文件
					files.add(desFile);
					ips.close();
					ops.close();
				}
				else
				{
					ips.close();
				}

			}
			catch (IOException e) 
			{
				e.printStackTrace();
				unzipStatus = false;
				break;
			}

		}
		
		// 解压zip文件失败，删除生成的文件
		if (!unzipStatus) 
		{
			// Only files this call wrote are removed; folders created on the way stay.
			int size = files.size();
			for(int i=0;i<size;i++)
			{
				File f = files.get(i);
				if (f.exists())
				 f.delete();
			}
		}

		if (zf != null)
		{
			try
			{
				zf.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return unzipStatus;
	}
	
	
	/**
	 * String 压缩 
	 */
	final public static byte[] zipString(String result)
	{
		byte[] bs = null;
		// When StringUtil.isEmpty rejects the text, null is returned without compressing;
		// otherwise its UTF-8 bytes go through zipBytes.
		if (StringUtil.isEmpty(result) == false)
		{
			try
			{
				bs = zipBytes(result.getBytes("UTF-8"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return bs;
	}

	/**
	 * gzip 压缩String
	 */
	final public static byte[] gzipString(String result)
	{
		byte[] bs = null;
		// Same rule as zipString, but the UTF-8 bytes go through gzipBytes.
		if (StringUtil.isEmpty(result) == false)
		{
			try
			{
				bs = gzipBytes(result.getBytes("UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return bs;
	}
	
	final public static boolean zipFileList(Collection<File> resFileList, File zipfile)
	{

		boolean status = true;
		ZipOutputStream zipout = null;
		try
		{
			// No finish() is called here; ZipOutputStream writes its central directory when
			// closed, so the archive becomes complete only through the close in finally.
			zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipfile), 4 * 1024));

			for (File file : resFileList)
			{
				// An empty root places each listed file or folder at the top of the archive.
				addFileToZip(file, zipout, "");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			status = false;
		}
		finally
		{
			FILE.close(zipout);
		}

		return status;
	}
	
	//带注释压缩
	final public static boolean zipFileListWithComment(Collection<File> resFileList, File zipfile, String comment)
	{

		boolean status = true;
		ZipOutputStream zipout = null;
		try
		{
			zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipfile), 4 * 1024));

			for (File file : resFileList)
			{
				addFileToZip(file, zipout, "");
			}
			// A blank comment is left out; setComment only needs to run before the stream is
			// closed, so placing it after the entries works.
			if(!StringUtil.isBlank(comment)){
				zipout.setComment(comment);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			status = false;
		}
		finally
		{
			FILE.close(zipout);
		}

		return status;
	}
	
	final public static ArrayList<String> listEntryNames(File zipFile)
	{
		// Any failure is swallowed and the names collected so far are returned, possibly an empty
		// list.
		ArrayList<String> entryNames = new ArrayList<String>();
		ZipFile zf = null;
		try
		{
			zf = new ZipFile(zipFile);
			Enumeration<?> emt = zf.entries();
			if (emt != null)
			{
				while (emt.hasMoreElements())
				{
					ZipEntry zip = (ZipEntry) emt.nextElement();
					String str = decodeEntryName(zip);
					// Applies the GB2312-to-ISO-8859-1 re-encoding a second time on top of
					// decodeEntryName.
					entryNames.add(new String(str.getBytes("GB2312"), "8859_1"));
				}

			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (zf != null)
			{
				try
				{
					zf.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return entryNames;
	}



	final static public Enumeration<?> openZipEntries(File zipFile) throws IOException
	{
		// Returns null when the archive cannot be opened; the ZipFile is closed in finally before
		// the enumeration is returned.
		Enumeration<?> enumeration = null;
		ZipFile zf = null;
		try
		{
			zf = new ZipFile(zipFile);
			if (zf != null)
				enumeration = zf.entries();
		}
		catch (Exception e)
		{

		}
		finally
		{
			if (zf != null)
				zf.close();
		}
		return enumeration;
	}

	final public static String decodeEntryName(ZipEntry entry) throws UnsupportedEncodingException
	{
		// Encodes the name as GB2312 and reads the bytes back as ISO-8859-1, one char per byte; an
		// ASCII name comes back unchanged.
		return new String(entry.getName().getBytes("GB2312"), "8859_1");
	}

	final public static boolean unzipDirectoryFile(File zipFile, String folderPath, String srcName)
	{
		// Same matchDir selection and rollback as unzipDirectory, but the destination name comes
		// from FILE.getName of the entry, and no folders are made beyond folderPath itself.
		File desDir = new File(folderPath);
		if (!desDir.exists())
		{
			desDir.mkdirs();
		}

		ZipFile zf = null;
		try
		{
			zf = new ZipFile(zipFile);
		}
		catch (ZipException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		boolean unzipStatus = true;
		String regex = null;
		ArrayList<File> files = new ArrayList<File>();
		if (srcName.endsWith("/"))
		{
			regex = srcName;
		}
		else
		{
			regex = srcName + "/";
		}
		// 当前匹配的目录，遇到以regex结尾的目录条目时更新
		String matchDir = regex;

		Enumeration<?> entries = zf.entries();
		while (entries.hasMoreElements())
		{
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			try
			{
				InputStream ips = zf.getInputStream(entry);
				String entryName = entry.getName();
				String tmp = FILE.getName(entryName);
				if (!isInsideDir(folderPath, tmp))
				{
					FILE.close(ips);
					continue;
				}
				String str = folderPath + File.separator + tmp;
				String str1 = new String(str.getBytes("8859_1"), "GB2312");
				File desFile = new File(str1);
				if (entry.isDirectory())
				{
					if (entryName.endsWith(regex))
					{
						matchDir = entryName;
					}
					FILE.close(ips);
					continue;
				}

				if (entryName.indexOf(matchDir) >= 0)
				{
					System.out.println(entryName + "  " + matchDir);
					OutputStream ops = new BufferedOutputStream(new FileOutputStream(desFile));
					byte[] buffer = new byte[4096];
					int realLength;
					while ((realLength = ips.read(buffer)) > 0)
					{
						ops.write(buffer, 0, realLength);
					}
					files.add(desFile);
					FILE.close(ips);
					FILE.close(ops);
				}
				else
				{
					FILE.close(ips);
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
				unzipStatus = false;
				break;
			}

		}

		// 解压zip文件失败，删除生成的文件
		if (!unzipStatus)
		{
			int size = files.size();
			for (int i = 0; i < size; i++)
			{
				File f = files.get(i);
				if (f.exists())
					f.delete();
			}
		}

		if (zf != null)
		{
			try
			{
				zf.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return unzipStatus;
	}

	
	/**
	 * Extracts the whole archive into the folder that holds the zip file, keeping each entry's
	 * full path.
	 */
	final public static boolean unzipWithParentDir(File zipFile)
	{
		ZipFile zf = null;
		try
		{
			zf = new ZipFile(zipFile);
		}
		catch (ZipException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		boolean unzipStatus = true;
		String folderPath = zipFile.getParent();
		ArrayList<File> files = new ArrayList<File>();

		Enumeration<?> entries = zf.entries();
		while (entries.hasMoreElements())
		{
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			try
			{
				// Checked before opening the entry stream, so a skipped entry leaves nothing to
				// close.
				if (!isInsideDir(folderPath, entry.getName()))
				{
					continue;
				}
				InputStream ips = zf.getInputStream(entry);
				String  str = folderPath + File.separator + entry.getName();
				String str1 = new String(str.getBytes("8859_1"), "GB2312");
				File desFile = new File(str1);
				// Only the parent is created, so a directory entry such as "a/b/" makes "a" but
				// not "b"; "b" appears only when a file inside it is written.
				if (!desFile.exists()) 
				{
					File fileParentDir = desFile.getParentFile();
					if (!fileParentDir.exists()) 
					{
						fileParentDir.mkdirs();
					}
				}
				if (!entry.isDirectory())
				{
					desFile.createNewFile();
					OutputStream ops = new BufferedOutputStream(new FileOutputStream(desFile));
					// The file is recorded before copying, so one that fails mid-copy is also
					// deleted by the rollback.
					files.add(desFile);
					byte[] buffer = new byte[4096];
					int realLength;
					while ((realLength = ips.read(buffer)) > 0)
					{
						ops.write(buffer, 0, realLength);
					}
					FILE.close(ips);
					FILE.close(ops);
				}
				else
				{
					FILE.close(ips);
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
				unzipStatus = false;
				break;
			}

		}
		
		// 解压zip文件失败，删除生成的文件
		if (!unzipStatus)
		{
			// Only the files this call wrote are removed. Folders created on the way stay.
			int size = files.size();
			for (int i = 0; i < size; i++)
			{
				File f = files.get(i);
				if (f.exists())
					f.delete();
			}
		}

		if (zf != null)
		{
			try
			{
				zf.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
			}
		}

		return unzipStatus;
	}
	
	
	/**************************************************************************
	 * 解压文件到指定文件夹
	 *************************************************************************/
	final public static boolean unzipToFolder(File zipFile, String folderPath)
	{
		// Same extraction as unzipWithParentDir, into folderPath instead of the zip's own folder.
		File desDir = new File(folderPath);
		if (!desDir.exists())
		{
			desDir.mkdirs();
		}

		ZipFile zf = null;
		try
		{
			zf = new ZipFile(zipFile);
		}
		catch (ZipException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		boolean unzipStatus = true;
		ArrayList<File> files = new ArrayList<File>();
		Enumeration<?> entries = zf.entries();
		while (entries.hasMoreElements())
		{
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			try
			{
				if (!isInsideDir(folderPath, entry.getName()))
				{
					continue;
				}
				InputStream ips = zf.getInputStream(entry);

				String str = folderPath + File.separator + entry.getName();
				// A round trip through the platform default charset, unlike the GB2312 re-encoding
				// used by the sibling extractors.
				String str1 = new String(str.getBytes());
				File desFile = new File(str1);
				if (!desFile.exists()) 
				{
					File fileParentDir = desFile.getParentFile();
					if (!fileParentDir.exists()) 
					{
						fileParentDir.mkdirs();
					}
				}
				if (!entry.isDirectory())
				{
					desFile.createNewFile();
					OutputStream ops = new BufferedOutputStream(new FileOutputStream(desFile));
					files.add(desFile);
					byte[] buffer = new byte[4096];
					int realLength;
					while ((realLength = ips.read(buffer)) > 0)
					{
						ops.write(buffer, 0, realLength);
					}
					FILE.close(ips);
					FILE.close(ops);
				}
				else
				{
					FILE.close(ips);
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
				unzipStatus = false;
				break;
			}

		}
		
		// 解压zip文件失败，删除生成的文件
		if (!unzipStatus)
		{
			// Only the files this call wrote are removed. Folders created on the way stay.
			int size = files.size();
			for (int i = 0; i < size; i++)
			{
				File f = files.get(i);
				if (f.exists())
					f.delete();
			}
		}

		if (zf != null)
		{
			try
			{
				zf.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return unzipStatus;
	}
	
	/**************************************************************************
	 * 解压zip文件里名称包含nameContains的条目
	 * @zipFile zip文件路径
	 * @folderPath  要解压到的文件夹路径
	 * @nameContains  条目名称需包含的字符串
	 *************************************************************************/
	final public static ArrayList<File> unzipEntriesContaining(File zipFile, String folderPath,String nameContains)
	{
		// Extracts only entries whose name contains nameContains and returns the files written;
		// unlike the other extractors, an IOException on one entry is printed and the scan moves
		// on.
		ArrayList<File> fileList = new ArrayList<File>();
		File desDir = new File(folderPath);
		if (!desDir.exists()) 
		{
			// mkdir creates a single level, so folderPath's own parent must already exist.
			desDir.mkdir();
		}
		ZipFile zf = null;
		try 
		{
			zf = new ZipFile(zipFile);
		} 
		catch (ZipException e) 
		{
			e.printStackTrace();
			return fileList;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			return fileList;
		}
		
		Enumeration<?> entries = zf.entries();
		while (entries.hasMoreElements())
		{
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			if(entry.getName().contains(nameContains))
			{
				InputStream ips = null;
				OutputStream ops = null;
				try 
				{
					if (!isInsideDir(folderPath, entry.getName()))
					{
						// continue still runs the finally block before the next entry.
						continue;
					}
					ips = zf.getInputStream(entry);
					String str = folderPath + File.separator + entry.getName();
					String str1 = new String(str.getBytes("8859_1"), "GB2312");
					File desFile = new File(str1);
					if (!desFile.exists()) 
					{
						File fileParentDir = desFile.getParentFile();
						if (!fileParentDir.exists()) 
						{
							fileParentDir.mkdirs();
						}
					}
					if (!entry.isDirectory()) 
					{
						desFile.createNewFile();
						ops = new FileOutputStream(desFile);
						byte[] buffer = new byte[4096];
						int realLength;
						while ((realLength = ips.read(buffer)) > 0) 
						{
							ops.write(buffer, 0, realLength);
						}
						// Added only after a full copy, so a file that failed mid-write is left on
						// disk but not returned.
						fileList.add(desFile);
					}
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				finally
				{
					FILE.close(ops);
					FILE.close(ips);
				}
			}
		}
		if (zf != null) 
		{
			try 
			{
				zf.close();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	    return fileList;
	}
	
	/**
	 * Writes the rest of zipIn's current entry to file, bufferSize bytes at a time. The file is
	 * closed also when reading or writing fails; zipIn stays open.
	 */
	private static void writeEntry(InputStream zipIn, File file, byte[] buffer) throws IOException
	{
		FileOutputStream fOut = new FileOutputStream(file);
		try
		{
			int numReadByte = 0;
			// For a ZipInputStream, -1 marks the end of the current entry, not of the archive.
			while ((numReadByte = zipIn.read(buffer, 0, bufferSize)) != -1)
			{
				fOut.write(buffer, 0, numReadByte);
			}
		}
		finally
		{
			fOut.close();
		}
	}

	/**
	 * Resolves dir and dir/entryName to canonical paths and accepts the entry only if it is dir
	 * itself or lies below it: base "/data/book" with "../x" resolves to "/data/x" and is
	 * rejected; a null dir counts as "", the current directory.
	 */
	private static boolean isInsideDir(String dir, String entryName) throws IOException
	{
		File base = new File(dir == null ? "" : dir).getCanonicalFile();
		String basePath = base.getPath();
		String path = new File(base, entryName).getCanonicalPath();
		if (path.equals(basePath))
		{
			return true;
		}
		// The separator is appended so that a sibling like "/data/book2/x" does not pass for base
		// "/data/book".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.startsWith(prefix);
	}

	private static void addFileToZip(File resFile, ZipOutputStream zipout, String rootpath) throws IOException
	{
		BufferedInputStream bis = null;
		try
		{
			// Builds the entry path level by level: root "" with file "books" gives "books", then
			// "books" plus separator plus "a.txt"; a whitespace-only root counts as empty.
			String s = rootpath + (rootpath.trim().length() == 0 ? "" : File.separator) + resFile.getName();
			// The re-encoding is applied to the whole path at every level, so outer components go
			// through it once per nesting depth.
			rootpath = new String(s.getBytes("8859_1"), "GB2312");

			if (resFile.isDirectory())
			{
				// Folders get no entry of their own, only their files, so empty folders are left
				// out of the archive.
				File fileList[] = resFile.listFiles();
				for (File file : fileList)
				{
					addFileToZip(file, zipout, rootpath);
				}
			}
			else
			{
				int realLength;
				byte buffer[] = new byte[4 * 1024];
				bis = new BufferedInputStream(new FileInputStream(resFile), 4 * 1024);
				zipout.putNextEntry(new ZipEntry(rootpath));
				while ((realLength = bis.read(buffer)) != -1)
				{
					zipout.write(buffer, 0, realLength);
				}
				zipout.flush();
				zipout.closeEntry();
			}
		}
		finally
		{
			FILE.close(bis);
		}
	}
}
