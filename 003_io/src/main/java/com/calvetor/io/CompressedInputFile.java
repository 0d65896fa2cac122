package com.calvetor.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 Reads files from zip archives.
 */
public class CompressedInputFile
{
	/**
	 Return the single entry of a zip archive, with its comment.
	 @param zipPath			The path of the zip archive.
	 @return				The first entry of the archive.
	 @throws IOException	The archive could not be read or holds no entry.
	 */
	public static ZipEntry getSingleCompressedEntry( String zipPath ) throws IOException
	{
		try( ZipFile zipFile = new ZipFile( zipPath ) )
		{
			if( zipFile.size() == 0 )
				throw new IOException( zipPath + " holds no entry" );
			return zipFile.entries().nextElement();
		}
	}

	/**
	 Write the single entry of a zip archive to a file.
	 @param zipPath			The path of the zip archive.
	 @param destPath		The path of the file to write.
	 @throws IOException	The archive could not be read or the file written.
	 */
	public static void uncompressSingle( String zipPath, String destPath ) throws IOException
	{
		try( ZipFile zipFile = new ZipFile( zipPath ) )
		{
			ZipEntry entry = getSingleCompressedEntry( zipPath );
			try( InputStream in = zipFile.getInputStream( entry ) )
			{
				Files.copy( in, Paths.get( destPath ), StandardCopyOption.REPLACE_EXISTING );
			}
		}
	}
}
