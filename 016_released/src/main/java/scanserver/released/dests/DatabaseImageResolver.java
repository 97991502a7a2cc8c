/*
 * Loads annotation images from the image column of the samples table, matching the requested path
 * against filename. getImage opens a Hibernate session and transaction and borrows its JDBC
 * connection through doWork. It hands that connection to loadFromDb, which reads the blob with
 * Spring's JdbcTemplate and decodes it with ImageIO.
 */
package scanserver.released.dests;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.imageio.ImageIO;

import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.support.AbstractLobStreamingResultSetExtractor;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.support.lob.DefaultLobHandler;

import scanclient.gui.annotations.AnnotationImageResolver;
import scanclient.util.Holder;

import daltetec.util.SafeMethods;

import scanserver.util.hibernate.HibernateUtil;

class DatabaseImageResolver implements AnnotationImageResolver {

  BufferedImage loadFromDb(Connection con, final String key) {
    // A Holder carries the image out of the anonymous extractor, because captured local variables
    // cannot be reassigned there.
    final Holder<BufferedImage> hBi = new Holder<BufferedImage>(null);
    JdbcTemplate jdbc = new JdbcTemplate(new SingleConnectionDataSource(con, false));
    final DefaultLobHandler lobHandler = new DefaultLobHandler();
    jdbc.query("select image from samples where filename=?", new AbstractLobStreamingResultSetExtractor<Void>() {
      protected void streamData(ResultSet rs) throws SQLException, IOException, DataAccessException {
        InputStream is = null;
        try {
          is = lobHandler.getBlobAsBinaryStream(rs, 1);
          // A null blob leaves the holder empty, so the method returns null.
          if (is == null) {
            return;
          }
          // ImageIO.read returns null for data it cannot decode, which also leads to a null
          // result.
          BufferedImage bi = ImageIO.read(is);
          hBi.set(bi);
        } finally {
          if (is != null) {
            is.close();
          }
        }
      }
    }, new Object[] { key });

    return hBi.get();

  }

  BufferedImage getImageFromDb(final String key) {
    final Holder<BufferedImage> hBi = new Holder<BufferedImage>(null);

    Session session = HibernateUtil.getSession();

    try {
      session.beginTransaction();

      session.doWork(new Work() {
        @Override
        public void execute(Connection con) throws SQLException {
          hBi.set(loadFromDb(con, key));
        }

      });

      session.getTransaction().commit();
    } catch (Exception ex) {
      SafeMethods.rollback(session.getTransaction());
      throw (ex instanceof RuntimeException) ? (RuntimeException) ex : new RuntimeException(ex);
    } finally {
      SafeMethods.close(session);
    }
    return hBi.get();
  }

  @Override
  public Image getImage(String path) {
    return getImageFromDb(path);
  }

}
