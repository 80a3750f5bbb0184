/*
 * Fingerprints two fixed script files under an Oracle base directory for one SID and adds one row
 * per existing file to a collector message. execute reuses the message already stored in the
 * context or builds a new one for TABLE. It then appends each relative path to the base directory
 * from the SID attributes and calls getHashCode for the digest text. No SQL is issued, so
 * getCommands returns null.
 */
package win.any.oracle.activities;

import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.ibm.jacx.Activity;
import com.ibm.jacx.CollectorContext;
import com.ibm.jacx.tasks.InitMessageTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import java.sql.Types;
import java.util.Base64;

public class BsqFilesV1
  implements Activity
  {
  private static Logger log = Logger.getInstance();
  private static final String M_INIT = "init() - ";
  private static final String M_EXECUTE = "execute() - ";
  private static final String M_GET_HASHCODE = "getHashCode() - ";

  private static final String[] COMPATIBLE_RELEASES = {"8.0.4", "8.1", "9.2", "10", "11"};
  private static final String EMPTY = "";

  private static final String SHA = "SHA";
  private static final String FILE_NAME = "FILE_NAME";

  /**
   * These are appended directly to the base directory string, so each path carries its own leading
   * separator.
   */
  private static final String[] PATH_BSQ_FILES = {"/rdbms/admin/sql.bsq", "/rdbms/admin/catalog.bsq"};
  /**
   * Columns are SID, FILE_NAME and FINGERPRINT in that order; execute fills row cells 0 to 2 by
   * position, so reordering the columns needs the same change there.
   */
  private static final CollectorV2.CollectorTable TABLE = new CollectorV2.CollectorTable( "WIN_ORA_BSQ_FILE_V1" );

  static
    {
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "SID",         Types.VARCHAR, 64,  EMPTY ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( FILE_NAME,     Types.VARCHAR, 128, EMPTY ) );
    TABLE.addColumn( new CollectorV2.CollectorTable.Column( "FINGERPRINT", Types.VARCHAR, 64,  EMPTY ) );
    }

  public String[] getCompatibleReleases()
    {
    return COMPATIBLE_RELEASES;
    }

   public CollectorV2.CollectorTable getTable()
    {
    return TABLE;
    }

  public String[] getCommands()
    {
    return( null );
    }

  public void init( CollectorContext  context )
    {

    }

  /**
   * Streams the file through the digest in 2048-byte chunks and returns the digest as Base64 text.
   * With the standard JDK providers "SHA" is SHA-1, whose 20-byte digest encodes to 28 characters
   * and fits the 64-wide FINGERPRINT column. Returns the empty string instead of throwing when the
   * file can't be read or the algorithm is missing.
   */
  private String getHashCode( File file )
    {
    BufferedInputStream inputStream = null;
    MessageDigest messageDigest = null;
    try
      {
      inputStream = new BufferedInputStream( new FileInputStream( file ) );
      byte[] buffer = new byte[2048];
      int i = 0;
      messageDigest = MessageDigest.getInstance( SHA );
      while ( ( i = inputStream.read( buffer ) ) > 0 )
        messageDigest.update( buffer, 0, i );
      }
    catch ( IOException e )
      {
      log.debug( M_GET_HASHCODE + "cannot read '" + file.getAbsolutePath() + "': " + e.getMessage() );
      // A partly updated digest is dropped, so a read error never yields the fingerprint of a
      // truncated read.
      messageDigest = null;
      }
    catch ( NoSuchAlgorithmException e )
      {
      log.debug( M_GET_HASHCODE + "cannot get SHA instance: " + e.getMessage() );
      }
    finally
      {
      // A failure to close is ignored because the digest, if any, is already complete.
      try
        {
        if ( inputStream != null )
          inputStream.close();
        }
      catch ( IOException e )
        {
        }
      }
    // no digest when the file could not be read or SHA is unavailable
    if ( messageDigest == null )
      return( EMPTY );
    return( Base64.getEncoder().encodeToString( messageDigest.digest() ) );
    }

  public Message execute( CollectorContext   context  )
    {
    // Rows are appended to a message left in the context by earlier steps. Only when there is none
    // is a new one built, and TABLE is exposed under CTXT_COLLECTOR_TABLE just for the
    // InitMessageTask call.
    Message message = (Message) context.getAttribute( "CTXT_MESSAGE_DATA" );
    if ( message == null )
      {
      message = new Message( TABLE.getTableName() );
      context.setAttribute( "CTXT_COLLECTOR_TABLE", TABLE );
      InitMessageTask.getInstance().process( message, context );
      context.removeAttribute( "CTXT_COLLECTOR_TABLE" );
      }

    // Element 0 of the data vector is read as the header row, and its length sizes every new row.
    final String header[] = (String[]) message.getDataVector().get( 0 );
    final int numColumns = header.length;

    // Element 0 is written as the SID and element 1 is the base directory; for example, base D
    // gives D/rdbms/admin/sql.bsq and D/rdbms/admin/catalog.bsq.
    final String[] sids = (String[]) context.getAttribute( "CTXT_ORA_SID_ATTS" );

    for ( int i = 0; i < PATH_BSQ_FILES.length; i++ )
      {
      final File file = new File( sids[1] + PATH_BSQ_FILES[i] );
      // A missing file adds no row, only a debug entry, so this loop adds zero, one or two rows.
      if ( file.exists() )
        {
        final String[] row = new String[numColumns];
        row[0] = sids[0];
        row[1] = file.getAbsolutePath();
        row[2] = getHashCode( file);
        message.getDataVector().add( row );
        }
      else
        {
        log.debug( M_EXECUTE + "'" + file.getAbsolutePath() + "' does not exist" );
        }

      }

    return( message );
    }
  }
