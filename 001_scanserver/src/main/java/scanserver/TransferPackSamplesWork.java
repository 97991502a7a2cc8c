/*
 * A Hibernate Work that copies the images a job refers to from a zip into the database. For each
 * sample page with a file name, in each non-deleted form type of each document class, and for each
 * train image of each classification project, it reads the zip entry twice. The first pass
 * computes the entry's MD5 hash; the second stores it with SrvDbUtils.insertUpdateSamplePage under
 * a new UUID-based name, which also replaces the name on the model object. Any failure is rethrown
 * as a RuntimeException.
 */
package scanserver;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.hibernate.jdbc.Work;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

import scanclient.model.Job;
import scanclient.model.UuidUtil;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;
import scanclient.model.index.SamplePage;
import scanclient.util.FileUtils;
import scanclient.util.MD5Checksum;

import daltetec.model.cognition.ClassificationProject;
import daltetec.model.cognition.TrainImage;
import daltetec.util.SafeMethods;

import scanserver.util.SrvDbUtils;

class TransferPackSamplesWork implements Work {
			public void execute(Connection connection) throws SQLException {

				JdbcTemplate jdbcTemplate = new JdbcTemplate(new SingleConnectionDataSource(connection, false));
				
				// Held outside the loops so that finally can close whichever stream is open when
				// an error stops the work.
				InputStream input = null;
				
				String fileNameOld = null;
				
				String fileName = null;
				
				String md5Hash = null;
				
				try {
				
					for (DocumentClass dc : (Set<DocumentClass>) (Set) newJob.getDocumentClasses()) {
						
						for (FormType ft : (Iterable<FormType>) (Iterable) dc.getNonDeletedFormTypes()) {
							
							for (SamplePage sp : (List<SamplePage>) (List) ft.getSamplePages()) {
								
								if (sp.getSampleFileName() != null) {
								
								fileNameOld = sp.getSampleFileName();
								
								ZipEntry entry = zipFile.getEntry(fileNameOld);
				
								input = zipFile.getInputStream(entry);
								
								// calculate the MD5 hash of the file
								
								md5Hash = MD5Checksum.getMD5Checksum(input);
								
								input.close();
								
								// The stored name is a fresh UUID plus the old name's extension,
								// so it no longer depends on the name inside the zip.
								fileName = UuidUtil.generateUuid() + "." + FileUtils.extractFileExtension(fileNameOld);
								
								sp.setSampleFileName(fileName);
			
								// The entry is opened a second time because computing the hash
								// used up the first stream.
								input = zipFile.getInputStream(entry);
								
								SrvDbUtils.insertUpdateSamplePage(connection, dc.getId(), input, fileName, md5Hash, false);
								}
							}
						}
					}
					
					for (ClassificationProject classificationProject : (Iterable<ClassificationProject>) (Iterable) newJob.getAllClassificationProjects()) {
						
						for (TrainImage ti : (Set<TrainImage>) (Set) classificationProject.getAllTrainImages()) {
							
							fileNameOld = ti.getImageRef().asString();
							
							ZipEntry entry = zipFile.getEntry(fileNameOld);
									
							input = zipFile.getInputStream(entry);
		
							md5Hash = MD5Checksum.getMD5Checksum(input);
							
							input.close();
							
							fileName = UuidUtil.generateUuid() + "." + FileUtils.extractFileExtension(fileNameOld);
							
							ti.getImageRef().setImageRef(fileName);
		
							input = zipFile.getInputStream(entry);
							
							// Unlike sample pages, train images are stored with 0 in place of a
							// document class id.
							SrvDbUtils.insertUpdateSamplePage(connection, 0L, input, fileName, md5Hash, false);
						}
					}
					
				} catch (Exception e) {
					
					// Wrapping lets the checked exceptions from zip reading and hashing leave
					// execute, which declares only SQLException.
					throw new RuntimeException(e);
					
				} finally {
					
					SafeMethods.close(input);
				}
			}
			
			TransferPackSamplesWork(AdminServiceImpl adminservice, Job newjob, ZipFile zipfile) {
				
				super();
				this.adminService = adminservice;
				this.newJob = newjob;
				this.zipFile = zipfile;
			}
			
			final AdminServiceImpl adminService;
			
			final Job newJob;
			
			final ZipFile zipFile;
}
