package scanserver.util.hibernate.dbupgradejobs;

import com.miriria.tc.model.object.ScanSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;

import scanclient.model.Job;
import scanclient.model.ScanProfile;

import scanserver.util.hibernate.BaseUpgradeJob;

public class UpgradeJob2_88To2_89 extends BaseUpgradeJob {
	public UpgradeJob2_88To2_89() {
		super(strings[0x7], strings[0x6]);
	}

	@Override
	protected void doUpgrade(Session session) {
        List<ScanProfile> scanProfiles = session.createQuery(strings[0x1])
                .setString(strings[0x0], ScanSource.MOBILE.name())
                .list();
        System.out.println(String.format(strings[0x3],
                scanProfiles.size()));
        for (ScanProfile scanProfile : scanProfiles) {
            scanProfile.setDeleted(true);
        }

        List<Job> jobs = session.createQuery(strings[0x2])
                .setString(strings[0x0], ScanSource.MOBILE.name())
                .list();
        System.out.println(String.format(strings[0x4], jobs.size()));

        Set<Job> jobsSet = new HashSet<Job>(jobs);
        System.out.println(String.format(strings[0x5], jobsSet.size()));

        for (Job job : jobsSet) {
            job.removeDeletedScanProfiles();
        }
	}
	
	private static final String[] strings;

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x87);
        }
        return chars;
    }

    private static String decrypt(int key, char[] chars) {
        for (int index = 0, mask = -1, length = chars.length; index < length; ) {
            switch (index % 7) {
            case 1:
                mask = 0x00BA;
                break;
            case 2:
                mask = 0x00D7;
                break;
            case 3:
                mask = 0x008C;
                break;
            case 4:
                mask = 0x00F7;
                break;
            case 5:
                mask = 0x0057;
                break;
            case 6:
                mask = 0x0087;
                break;
            case 0:
                mask = 0x00002A;
                break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        }
        return new String(chars).intern();
    }

	static {
        String[] decoded = new String[0x8];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\r';
        int pos = -1;
        // Each encoded entry is followed by the length of the next one; the second block uses another key
        outer:
        while (true) {
            int key = 0x50;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int state = -1;
            while (true) {
                String value = decrypt(key, prepare(chunk));
                switch (state) {
                case 0:
                    decoded[count++] = value;
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                        break;
                    }
                    break outer;
                default:
                    decoded[count++] = value;
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue outer;
                    }
                    data = "";
                    dataLength = data.length();
                    chunkLength = '\u0004';
                    pos = -1;
                    break;
                }
                key = 0x7e;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                state = 0;
            }
        }
        strings = decoded;
	}
}
