package com.calvetor.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 Writes files into zip archives.
 */
public class CompressedOutputFile
{
	/**
	 Write a zip archive holding a single file.
	 @param srcDir			The directory of the file, ending with a separator.
	 @param srcName			The name of the file, also the name of its entry.
	 @param destPath		The path of the zip archive to write.
	 @param archiveComment	The comment of the archive.
	 @param entryComment	The comment of the entry.
	 @throws IOException	The file could not be read or the archive written.
	 */
	public static void compressSingle( String srcDir, String srcName, String destPath,
		String archiveComment, String entryComment ) throws IOException
	{
		byte[] data = Files.readAllBytes( Paths.get( srcDir + srcName ) );
		try( ZipOutputStream zipOut = new ZipOutputStream( new FileOutputStream( destPath ) ) )
		{
			zipOut.setComment( archiveComment );
			ZipEntry entry = new ZipEntry( srcName );
			entry.setComment( entryComment );
			zipOut.putNextEntry( entry );
			zipOut.write( data );
			zipOut.closeEntry();
		}
	}
}
