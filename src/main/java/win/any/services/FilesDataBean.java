package win.any.services;

import java.sql.Timestamp;

/**
 * One service executable. Its five values map, in constructor order, to the five columns of
 * WIN_SERVICE_FILES_V3; date, size and version stay null when they could not be read.
 */
public class FilesDataBean
{
	private Integer fileId;
	private String filePath;
	private Timestamp lastModDate;
	private Long size;
	private String version;

	public FilesDataBean(Integer fileId, String filePath, Timestamp lastModDate, Long size, String version){
		this.fileId = fileId;
		this.filePath = filePath;
		this.lastModDate = lastModDate;
		this.size = size;
		this.version = version;
	}

	/**
	 * A new array on each call, so a caller that changes it does not change the bean.
	 */
	public Object[] getFileDataV3(){
		return new Object[] {fileId, filePath, lastModDate, size, version};
	}
}
