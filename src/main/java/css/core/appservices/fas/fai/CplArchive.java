/*
 * Reads and writes zip-based archives. Either open or save records the archive path in
 * archiveFileName, which the extract methods then read, so one of them must run first.
 * getArchivedMetadata hands extraction to BundleResource, and the parameter-file methods use
 * PnmZip to unzip named entries to fixed link paths. save zips a properties file, the global
 * parameters, the cached metadata and, if present, the security file into a .temp sibling, then
 * renames it over the target; when an existing archive is being replaced, a failure restores the
 * backups.
 */
package css.core.appservices.fas.fai;

import css.core.appservices.BundleResource;
import css.core.appservices.fas.ArchivingServices;
import css.core.appservices.mas.MaiConfigurationFile;
import css.core.io.DiskCache;
import css.core.util.CSSException;
import css.core.util.CssConstants;
import css.core.util.CssLogger;

import java.io.File;

import pnm.util.PnmZip;
import pnm.util.path.PathConstants;

/** 
 * The class CplArchive is used to extract and store archive file, metadata and global param file to and from CPL file.
 * 
 */
public class CplArchive implements ArchivingInterface, CssConstants {

	private static final CssLogger LOG = CssLogger.getCssLogger(CplArchive.class);
	
	private static final String CPL = "cpl";
	private static final String  BAK  = ".bak";
	private static final String  TEMP = ".temp";
	/**
	 * Zipped in by save and deleted after every save that completes.
	 */
	private static final String PROPERTIES_INFO = PathConstants.CSS_TEMPDIR_CHAIN.toString()+"archive.properties";
	
	/**
	 * Null until open or save sets it; every extract method reads this archive path.
	 */
	private String archiveFileName = null;
	private String metadataFullPath = null;
	/**
	 * Static and shared by all instances: the global parameter file is extracted to this path, and
	 * save zips it from the same path.
	 */
	private static String m_paramsCachePath = PathConstants.CSS_GLOBALPARAMFILE_LINK.toString();
	private static  String m_securityFile = PathConstants.CSS_SECURITYPARAMFILE_LINK.toString();
	/** Mai configuration interface object	*/
	private static MaiConfigurationFile m_maiCfg = null;
	
	public void open(String cplPath) {
		LOG.enter("open", cplPath);
		archiveFileName = cplPath;
		LOG.exit("open");	
	}

	public String getArchiveType() {
		LOG.enter("getArchiveType");
		LOG.exit("getArchiveType", CPL);
		return CPL;
	}	

	/**
	 * A null path from BundleResource.extract becomes a CSSException; on success the extracted
	 * path stays in metadataFullPath.
	 */
	public void getArchivedMetadata(String metadataFileInfo, String fastPath) throws CSSException {
		BundleResource archive = new BundleResource(archiveFileName);
		metadataFullPath = archive.extract(metadataFileInfo, fastPath );
		if( metadataFullPath == null ) 
			throw new CSSException("unable_to_read_parameter_file_from_archive");		
	}

	/**
	 * A missing entry returns false, which callers can treat as normal. An entry that exists but
	 * cannot be unzipped throws instead.
	 */
	public boolean getArchivedParamFile() throws CSSException {
		LOG.enter("getArchivedParamFile");
		boolean isExistsParamFile = true;
		
		String archivedParamFileName = PathConstants.CSS_GLOBALPARAMFILE_CHAIN.toString();

		//check if file exists in archive
		if (!PnmZip.containsEntry(archiveFileName, archivedParamFileName, false))
		{
			LOG.warn("getArchivedParamFile - There is no parameter file in archive file: " + m_paramsCachePath);
			isExistsParamFile = false;
		}
		else //extract parameter file from archive
		{			
			if (!PnmZip.unzipFile(archiveFileName, m_paramsCachePath, archivedParamFileName, false))
			{
				CSSException e = new CSSException("unable_to_read_parameter_file_from_archive");
				LOG.error("getArchivedParamFile - Unable to read parameter file from archive file: " + m_paramsCachePath, e);
				LOG.exit("getArchivedParamFile", false);
				throw e;
			}
			else
			{
				LOG.trace("getArchivedParamFile - Parameter file was read from archive file: " + m_paramsCachePath);
			}
		}
			
		LOG.exit("getArchivedParamFile", isExistsParamFile);
		return isExistsParamFile;
	}
	
	/**
	 * Unlike getArchivedParamFile, there is no containsEntry check, so a missing entry and a
	 * failed unzip both just log a warning and return false.
	 */
	public boolean getSecurityParamFile() {
		LOG.enter("getSecurityParamFile");
		boolean isExistsParamFile = true;
		// extract security param file from archive file
		if (!PnmZip.unzipFile(archiveFileName,  m_securityFile, SECURITY_PARAM_FILE, false))
		{
			LOG.warn("getSecurityParamFile - Unable to read security parameter file from properties file: " + m_securityFile);
			isExistsParamFile = false;
		}
		LOG.exit("getSecurityParamFile", isExistsParamFile);
		return isExistsParamFile;
	}

	public void save(String cplFullPath) throws CSSException {
		LOG.enter("save", cplFullPath);
		File file = null;
		File tempFile = null;
		File bakFile = null;
		File bakFile_old = null;
		String paramsFileName = SECURITY_PARAM_FILE;
		File secFile = null;
		archiveFileName = cplFullPath;
		file =  new File(archiveFileName);	
		tempFile = new File(archiveFileName+TEMP);
		bakFile = new File(archiveFileName+BAK);	
		// The .bak.bak file is the second backup generation. When the target already exists, these
		// defaults are replaced by the files that ArchivingServices.createBackup returns.
		bakFile_old = new File(archiveFileName+BAK+BAK);

		String deviceName = ArchivingServices.getDeviceType();
		String version = ArchivingServices.getMetadataVersion();
		m_maiCfg = new MaiConfigurationFile(deviceName);
		String deviceInternalName = m_maiCfg.getInternalDeviceName();
		
		DiskCache dc = new DiskCache(deviceInternalName, version);
		String metadataFile = dc.getMetadataFile();	
		// The list starts with three paths and gets a fourth only when the security file is found
		// below.
		String[] to_archive = { PROPERTIES_INFO, m_paramsCachePath, metadataFile};
		
		secFile = new File(paramsFileName);
		// The path named by SECURITY_PARAM_FILE is resolved relative to the working directory, and
		// the array grows by one to append it.
		if ( true == secFile.exists())
		{
			String[] orig = to_archive;
			to_archive = new String[to_archive.length + 1];
			System.arraycopy (orig, 0, to_archive, 0, orig.length);
			to_archive[to_archive.length-1] = paramsFileName;
		}
		
		if ( true == file.exists() ) 
		{
			// A read-only target is rejected before any backup or temp file is created.
			if(!file.canWrite  ()) {
				LOG.exit("save");
				throw new CSSException("unable_to_save_to_read_only_file");
			}
			boolean zipped;
			try
			{
				File[] backups = ArchivingServices.createBackup();
				bakFile = backups[0];
				bakFile_old = backups[1];
				zipped =  pnm.util.PnmZip.zip(archiveFileName+TEMP, to_archive);
			}
			catch (Exception ex) 
			{
				LOG.error("save - Unable to save archive file: ", ex);
				
				// Rollback deletes the partial temp file, moves .bak back over the target, then
				// moves .bak.bak back to .bak, undoing the backup rotation.
				if( bakFile.exists() ) 
				{
					if( tempFile.exists() ) tempFile.delete();
					bakFile.renameTo(file);
					if( bakFile_old!=null ) bakFile_old.renameTo(bakFile);
				}
				LOG.exit("save");
				throw new CSSException("unable_to_save_archive_file");
			}
			if(zipped) 
			{
				tempFile.renameTo(file);	
			}
			else
			{
				LOG.error("save - Unable to save archive file");
				if( bakFile.exists() ) 
				{
					// The target is deleted first because File.renameTo may fail when the
					// destination already exists on some platforms.
					if  (file.exists()) file.delete (); 
					bakFile.renameTo(file);
					if( bakFile_old!=null ) bakFile_old.renameTo(bakFile);					
				}
				LOG.exit("save");
				throw new CSSException("unable_to_save_archive_file");
			}
		} 
		else 
		{
			boolean zipped;
			try
			{
				// For a new file there are no backups, so a failure only removes the temp file.
				// The exception thrown inside this try is caught below and rethrown with the same
				// key.
				zipped =  pnm.util.PnmZip.zip(archiveFileName+TEMP, to_archive);
				if( !zipped ) 
				{		
					LOG.error("save - Unable to save archive file");
					if( tempFile.exists() ) tempFile.delete();			
					LOG.exit("save");
					throw new CSSException("unable_to_save_to_archive_file");
				}
			}
			catch (Exception ex)
			{
				LOG.error("save - Unable to save archive file", ex);	
				if( tempFile.exists() ) tempFile.delete();			
				LOG.exit("save");
				throw new CSSException("unable_to_save_to_archive_file");
			}

			if(zipped) 
				tempFile.renameTo(file);
		}
		// After success only the oldest backup is discarded, and .bak remains as the previous
		// archive.
		if (bakFile_old!=null)
			bakFile_old.delete (); 			
	
		// Every failure path throws before reaching this point, so the properties file is removed
		// only after a successful save.
		file = new File(PROPERTIES_INFO);
		file.delete ();
				
		LOG.exit("save");	
	}

}
