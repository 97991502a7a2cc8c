package scanclient.gui.review;

import com.miriria.tc.model.object.NodeReviewStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import scanclient.gui.CircularIndicator;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.viewer.Checkmark;
import scanclient.gui.viewer.Rejected;
import scanclient.model.NodeReviewComment;
import scanclient.model.auth.User;
import scanclient.util.ColorUtils;

import daltetec.gui.components.PanelEx;
import daltetec.gui.theme.PaddedIcon;

@SuppressWarnings("serial")
public class FullNodeReviewCommentView extends PanelEx {

	private JTextArea content;
    private JLabel userCaption;
    private JLabel userName;
    private JLabel subjectStatus;
    private JLabel date;
    private JLabel dateCaption;
    
    private JPanel host;

    private static final String[] STRINGS;

    // Decodes the encoded string table, read in length-prefixed chunks
    static {
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u000b';
        int position = -1;
        int seed = 1;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 215;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 203;
                        break;
                    case 3:
                        key = 248;
                        break;
                    case 4:
                        key = 114;
                        break;
                    case 5:
                        key = 7;
                        break;
                    default:
                        key = 247;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0006';
            position = -1;
            seed = 70;
            lastPart = true;
        }
        STRINGS = decoded;
    }
    
	public FullNodeReviewCommentView() {		
		setOpaque(false);
		createUI();
	}	
	
	@Override
	protected String getTransSectionName() {
		return STRINGS[4];
	}
	
	private void createUI() {
	    userCaption = new JLabel(STRINGS[2]);
	    userCaption.setName(STRINGS[7]);
	    Font f = userCaption.getFont();
	    userCaption.setFont(f.deriveFont(Font.BOLD, f.getSize() - 2));
	    dateCaption = new JLabel(STRINGS[1]);
	    dateCaption.setName(STRINGS[0]);
	    dateCaption.setFont(f.deriveFont(Font.BOLD, f.getSize() - 2));
	    userName = new JLabel();
	    userName.setFont(f.deriveFont(Font.PLAIN, f.getSize() - 2));
	    date = new JLabel();
	    date.setFont(f.deriveFont(Font.PLAIN, f.getSize() - 2));
		
		host = new JPanel();
		host.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		host.setLayout(new BorderLayout(0, 2));
				
		subjectStatus = new JLabel();
		subjectStatus.setFont(f.deriveFont(Font.PLAIN, f.getSize() + 2));
		subjectStatus.setOpaque(false);
		host.add(subjectStatus, STRINGS[5]);
		host.add(getUserInfoPanel(), STRINGS[3]);
		
        content = new JTextArea();
        content.setOpaque(false);
        content.setLineWrap(true);
        content.setWrapStyleWord(true);        
        host.add(content, STRINGS[6]);
		
		setLayout(new BorderLayout());		
		setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 1));       
		add(host, STRINGS[6]);
		
	}
	
	private JPanel getUserInfoPanel() {
		JPanel userInfo = new JPanel(new GridBagLayout());
		userInfo.setOpaque(false);
		GridBagConstraints c;

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		userInfo.add(userCaption, c);
		
		c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        userInfo.add(userName, c);
        
        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        userInfo.add(Box.createHorizontalStrut(4), c);	
        
        c = new GridBagConstraints();
        c.gridx = 3;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        userInfo.add(dateCaption, c);
        
        c = new GridBagConstraints();
        c.gridx = 4;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        userInfo.add(date, c);
		
		return userInfo;
	}

	public void setComment(NodeReviewComment comment) {
	    
	    subjectStatus.setText(comment.getSubject());
	    	    
	    BaseSVGIcon icon = null;
        if (comment.getStatus() == NodeReviewStatus.ACCEPTED) {
            icon = new Checkmark(16, 16);
        } else if (comment.getStatus() == NodeReviewStatus.REJECTED) {
            icon = new Rejected(16, 16);
        }
        if (icon != null) {
            CircularIndicator indicator = new CircularIndicator(icon, Color.red, 1, Boolean.valueOf(false));
            indicator.paddingColor = Color.WHITE;
            indicator.paintPadding = true;
            PaddedIcon paddedIcon = new PaddedIcon(indicator, new Insets(2, 2, 2, 5));
            subjectStatus.setIcon(paddedIcon);
        } else {
            subjectStatus.setIcon(null);
        }

	    User user = comment.getUser();
	    String createUser = comment.getUserInfo();
        userName.setText(user != null ? 
                user.getUserName() : (createUser != null && !createUser.isEmpty() ? createUser : ""));
        content.setText(comment.getContent());
	    if (comment.getDate() != null) {
	        dateCaption.setVisible(true);
	        date.setVisible(true);
	        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
	        date.setText(dateFormat.format(comment.getDate()));
	    } else {
	        dateCaption.setVisible(false);
	        date.setText("");
	    }
	}
	
	public void setTransparent() {
		host.setOpaque(false);
	}
	
	public void applyTheme(GuiTheme theme) {
	    Color fgColor = theme.getDefaultDarkForeground();
	    Color bgColor = ColorUtils.setLuma(theme.getBaseColor(), 0xee);
	    setForegroundColor(fgColor);
	    setBackgroundColor(bgColor);
	}

	private void setForegroundColor(Color newForegroundColor) {
	    this.content.setForeground(newForegroundColor);
	    this.subjectStatus.setForeground(newForegroundColor);
	    this.userCaption.setForeground(newForegroundColor);
	    this.userName.setForeground(newForegroundColor);
	    this.dateCaption.setForeground(newForegroundColor);
	    this.date.setForeground(newForegroundColor);
	}

    private void setBackgroundColor(Color newBackgroundColor) {
        this.host.setBackground(newBackgroundColor);
    }
}
