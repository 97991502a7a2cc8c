/*
 * Edit dialog for one or several user groups. It fills name, description, license group and
 * principal-match info, plus two tri-state checkbox lists: non-object "function" permissions and
 * object permissions. The OK button hands the edited values back through the inherited OK
 * handling, which these overridden hooks serve: checkDialog, saveSingleObject,
 * validateSingleObject, validateAllObjects and isObjectModified. setGroups must run after
 * construction and picks the mode. With one group every field is editable and list entries are 0
 * (off) or 1 (on). With several groups the text fields show a placeholder and are disabled, and
 * entries on which the groups disagree get mixed state 2. Saving applies only enabled fields, a
 * non-placeholder combo choice and the list entries in states 0 and 1.
 */
package scanclient.gui.admin.auth;

import com.jidesoft.list.SortableListModel;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.utils.TriStateCheckBoxList;
import scanclient.gui.utils.TriStateListModel;
import scanclient.gui.utils.TriStateObject;
import scanclient.model.auth.AuthUtils;
import scanclient.model.auth.Group;
import scanclient.model.auth.LicenseGroup;
import scanclient.model.auth.ObservableAuthData;
import scanclient.model.auth.perm.AdminPermission;
import scanclient.model.auth.perm.JobPermission;
import scanclient.model.auth.perm.ObjectPermission;
import scanclient.model.auth.perm.Permission;
import scanclient.model.auth.perm.WorkOfflinePermission;

import daltetec.gui.components.ITComboBox;
import daltetec.gui.utils.JideLocalizeUtils;
import daltetec.gui.utils.LocalizedQuickListFilterField;
import daltetec.licensing.License;
import daltetec.licensing.LicenseAttribute;

public class UserGroupEditDialog extends AuthObjectDialog<Group>
{
  private static Logger logger = Logger.getLogger(UserGroupEditDialog.class);
  /**
   * Placeholder text shown wherever the selected groups differ. saveSingleObject compares the
   * combo selection with it by reference, so the combo must hold this same String instance.
   */
  private final String MULTIPLE_VALUES;
  /**
   * First combo entry, meaning "no license group". saveSingleObject maps it to null by reference
   * comparison.
   */
  private final String LICENSE_GROUP_NONE;

  /**
   * Shared auth data. It supplies the license groups for the combo, the permission catalogue for
   * both lists, and all groups for the name-uniqueness and administrator checks.
   */
  private final ObservableAuthData allData;
  /**
   * Holds the non-object permissions. It is wrapped by a sorting model and the filter field before
   * the list sees it.
   */
  private FunctionsModel functionsModel;
  /**
   * Holds the object permissions, with the all-jobs entry first. The list sees it only through the
   * filter field.
   */
  private PermissibleObjectsModel objectsModel;
  /**
   * The groups last passed to setGroups. They are handed to the OK handling and returned by
   * getGroups; the field stays null until setGroups runs.
   */
  private List<Group> groups = null;

  /**
   * Text table read by index; it holds component names, icon resource paths, button and label
   * texts, and the arguments to getTransMsg. The static initializer fills it once, before any
   * instance exists.
   */
  private static final String[] strings;

  // Entschlüsselt die Texttabelle beim Laden der Klasse.
  static
  {
    String[] decoded = new String[53];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\t';
    int pos = -1;
    decode:
    while (true)
    {
      int key = 13;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int segment = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        for (int k = 0; k < chars.length; k++)
        {
          int mask;
          switch (k % 7)
          {
            case 0:
              mask = 211;
              break;
            case 1:
              mask = 183;
              break;
            case 2:
              mask = 165;
              break;
            case 3:
              mask = 31;
              break;
            case 4:
              mask = 171;
              break;
            case 5:
              mask = 237;
              break;
            default:
              mask = 141;
              break;
          }
          chars[k] = (char)(chars[k] ^ (key ^ mask));
        }
        String value = new String(chars).intern();
        switch (segment)
        {
          case 0:
            decoded[count++] = value;
            if ((pos += chunkLength) < dataLength)
            {
              chunkLength = data.charAt(pos);
              break;
            }
            break decode;
          default:
            decoded[count++] = value;
            if ((pos += chunkLength) < dataLength)
            {
              chunkLength = data.charAt(pos);
              continue decode;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\f';
            pos = -1;
            break;
        }
        key = 11;
        pos++;
        chunk = data.substring(pos, pos + chunkLength);
        segment = 0;
      }
    }
    strings = decoded;
  }

  public UserGroupEditDialog(Window parent, boolean modal, ObservableAuthData allData)
  {
    super(parent, modal);
    this.allData = allData;

    // initComponents must run first because every widget used below, including cmbLicenseGroup and
    // the lists, is created there. The placeholder texts are assigned after translate.
    initComponents();
    translate();

    MULTIPLE_VALUES = getTransMsg(strings[38]);
    LICENSE_GROUP_NONE = getTransMsg(strings[20]);

    JideLocalizeUtils.installSearchable(cmbLicenseGroup);
    JideLocalizeUtils.installSearchable(lstFunctions);
    JideLocalizeUtils.installSearchable(lstObjects);

    // initComponents gives the combo a fixed item list, which is discarded here. The result is
    // LICENSE_GROUP_NONE at index 0, followed by each license group in the order of
    // allData.licenseGroups.
    cmbLicenseGroup.removeAllItems();
    cmbLicenseGroup.addItem(LICENSE_GROUP_NONE);
    for (LicenseGroup lg : allData.licenseGroups)
      cmbLicenseGroup.addItem(lg);

    // A copy, so that removing the offline permission below leaves allData.perms unchanged for the
    // object model built from it later.
    List<Permission> functions = new ArrayList<>(allData.perms);

    // nur wenn Offlinelizenzierung vorhanden, darf die Berechtigung zum Offline arbeiten
    // im Accountmanager benutzt werden.
    License license = AppConfig.getLicense();
    if (license.getAttribute(LicenseAttribute.OFFLINE_MAX_SESSIONS) == null &&
      license.getAttribute(LicenseAttribute.OFFLINE_SESSION_ACTIVE_HOURS) == null)
    {
      functions.remove(WorkOfflinePermission.INSTANCE);
    }

    // FunctionsModel removes object permissions itself. The sortable wrapper re-sorts
    // automatically when entries change, and the list shows the filter field's display model.
    // Filtering and sorting therefore sit between the tri-state model and the list.
    functionsModel = new FunctionsModel(functions);
    SortableListModel slm = new SortableListModel(functionsModel);
    slm.setAutoResort(true);
    slm.sort(1);
    fltFunctions.setListModel(slm);
    lstFunctions.setModel(fltFunctions.getDisplayListModel());

    // The object model is not wrapped in a sortable model: its constructor already orders the
    // entries and keeps the all-jobs entry first. It is built from the full allData.perms, so the
    // offline removal above does not touch it.
    objectsModel = new PermissibleObjectsModel(allData.perms);
    fltObjects.setListModel(objectsModel);
    lstObjects.setModel(fltObjects.getDisplayListModel());

    // Pressing Enter anywhere in the dialog triggers OK.
    getRootPane().setDefaultButton(cmdOK);

    // Index 1 is directly after the toolbar's label, which was added first in initComponents. The
    // glue therefore pushes the select-all and clear buttons to the right edge.
    tlblFunctions.add(javax.swing.Box.createHorizontalGlue(), 1);
    tlbObjects.add(javax.swing.Box.createHorizontalGlue(), 1);
  }

  /**
   * Each call resets both modes. newObjectMode is honoured only for a single group, so a list of
   * several groups is never treated as new. An empty list returns right after storing it and
   * leaves the form as built. Each multi-group call inserts one more placeholder entry into the
   * combo.
   */
  public void setGroups(List<Group> groups, boolean newObjectMode)
  {
    this.groups = groups;
    this.newObjectMode = false;
    multiObjectMode = false;

    if (groups.isEmpty())
      return;

    if (groups.size() == 1)
    {
      Group group = groups.get(0);
      this.newObjectMode = newObjectMode;

      if (this.newObjectMode)
      {
        // New-group title. For an existing group the title text gets the group's toString as
        // argument instead.
        setTitle(getTransMsg(strings[18]));
      }
      else
      {
        setTitle(getTransMsg(strings[40], group.toString()));
      }

      txtName.setText(group.getName());
      txtDescription.setText(group.getDescription());
      LicenseGroup licgrp = group.getLicenseGroup();
      // A group without a license group shows the "none" entry, which saving turns back into null.
      cmbLicenseGroup.setSelectedItem(
        (licgrp != null) ? licgrp : LICENSE_GROUP_NONE);
      txtAuthInfo.setText(group.getPrincipalMatchInfo());

      // Splits the group's permissions by type, because each list model holds only one kind. For
      // example, an object permission and an admin permission end up in objperms and funperms
      // respectively.
      Set<Permission> perms = group.getPermissions();
      Set<ObjectPermission> objperms = new HashSet<>();
      Set<Permission> funperms = new HashSet<>();
      for (Permission perm : perms)
      {
        if (perm instanceof ObjectPermission)
          objperms.add(ObjectPermission.class.cast(perm));
        else
          funperms.add(perm);
      }

      setSelectedFunctions(funperms);
      setSelectedObjects(objperms);
    }

    else
    {
      multiObjectMode = true;
      // Joins the group names with the separator from the text table for the title. For example,
      // groups X, Y and Z give X, separator, Y, separator, Z.
      StringBuilder a = new StringBuilder();
      Set<LicenseGroup> licGrps = new HashSet<>();
      for (Group group : groups)
      {
        if (a.length() > 0)
          a.append(strings[28]);
        a.append(group.getName());
        // Null license groups are collected too, since a HashSet accepts null. For example,
        // license groups G1, G1 and G1 give size 1 and preselect G1, while G1, G1 and none give
        // size 2 and the placeholder.
        licGrps.add(group.getLicenseGroup());
      }

      String names = a.toString();
      setTitle(getTransMsg(strings[50], names));

      txtName.setText(MULTIPLE_VALUES);
      txtName.setEnabled(false);

      txtDescription.setText(MULTIPLE_VALUES);
      txtDescription.setEnabled(false);

      if (licGrps.size() == 1)
      {
        LicenseGroup licgrp = licGrps.iterator().next();
        cmbLicenseGroup.setSelectedItem(
          (licgrp != null) ? licgrp : LICENSE_GROUP_NONE);
      }
      else
      {
        // The cast relies on the DefaultComboBoxModel installed in initComponents. The placeholder
        // goes to index 0, ahead of the "none" entry, so an untouched combo leaves each group's
        // license group alone.
        DefaultComboBoxModel m = (DefaultComboBoxModel)cmbLicenseGroup.getModel();
        m.insertElementAt(MULTIPLE_VALUES, 0);
        cmbLicenseGroup.setSelectedItem(MULTIPLE_VALUES);
      }

      txtAuthInfo.setText(MULTIPLE_VALUES);
      txtAuthInfo.setEnabled(false);

      // In this mode the lists compute their states per entry across all groups, instead of being
      // cleared and set from one permission set.
      setSelectedFunctionsForMultipleGroups(groups);
      setSelectedObjectsForMultipleGroups(groups);
    }
  }

  public List<Group> getGroups()
  {
    return groups;
  }

  /**
   * All entries are first reset to 0 so that nothing from an earlier call stays checked. Only the
   * given permissions are then set to 1.
   */
  private void setSelectedFunctions(Collection<Permission> selected)
  {
    functionsModel.setAllElementsAtState(0);
    functionsModel.setElementsAtState(selected, 1);
  }

  private void setSelectedFunctionsForMultipleGroups(Collection<Group> groups)
  {
    functionsModel.setFunctionsForMultipleGroups(groups);
  }

  /**
   * The same reset-then-set order as for functions. Object permissions that have no entry in the
   * list, such as those for deleted objects, are skipped by setObjectsAtState.
   */
  private void setSelectedObjects(Collection<ObjectPermission> selected)
  {
    objectsModel.setAllElementsAtState(0);
    objectsModel.setObjectsAtState(selected, 1);
  }

  private void setSelectedObjectsForMultipleGroups(Collection<Group> groups)
  {
    objectsModel.setObjectsForMultipleGroups(groups);
  }

  @Override
  protected JButton getOKButton()
  {
    return cmdOK;
  }

  /**
   * The name is checked only while its field is enabled, that is, in single-group mode. Trimming
   * makes a name made only of spaces count as empty. On failure a message is shown, focus returns
   * to the field and false is returned.
   */
  @Override
  protected boolean checkDialog()
  {
    if (txtName.isEnabled())
    {
      String name = txtName.getText();
      if (name != null)
        name = name.trim();

      if (name == null || name.isEmpty())
      {
        JOptionPane.showMessageDialog(
          this, getTransMsg(strings[45]));
        txtName.requestFocus();
        return false;
      }
    }

    return true;
  }

  /**
   * Copies the form into one group. Disabled fields are skipped, so in multi-group mode each group
   * keeps its own name, description and principal-match info. Texts are stored trimmed; a null
   * text stays null.
   */
  @Override
  protected void saveSingleObject(Group group)
  {
    if (txtName.isEnabled())
    {
      String name = txtName.getText();
      if (name != null)
        name = name.trim();
      group.setName(name);
    }

    if (txtDescription.isEnabled())
    {
      String desc = txtDescription.getText();
      if (desc != null)
        desc = desc.trim();
      group.setDescription(desc);
    }

    // Reference comparison is enough because the combo holds the placeholder and "none" String
    // instances themselves. If the placeholder is still selected, each group keeps its license
    // group; any other item is a LicenseGroup added in the constructor.
    Object lgobj = cmbLicenseGroup.getSelectedItem();
    if (lgobj != MULTIPLE_VALUES)
    {
      LicenseGroup lg = (lgobj == LICENSE_GROUP_NONE) ? null : (LicenseGroup)lgobj;
      group.setLicenseGroup(lg);
    }

    if (txtAuthInfo.isEnabled())
    {
      String authInfo = txtAuthInfo.getText();
      if (authInfo != null)
        authInfo = authInfo.trim();
      group.setPrincipalMatchInfo(authInfo);
    }

    // Entries in state 0 are removed and entries in state 1 are added. Mixed entries (state 2)
    // appear in neither list, so each group keeps its own setting. For example, if group A has P
    // and group B does not, a P left mixed stays as it is, while checking P adds it to both
    // groups.
    group.removePermissions(functionsModel.getAllElementsAtState(0));
    group.addPermissions(functionsModel.getAllElementsAtState(1));

    // Object permissions follow the same rule. Only permissions with a list entry are affected;
    // the group's other object permissions are left as they are.
    group.removePermissions(objectsModel.getAllObjectsAtState(0));
    group.addPermissions(objectsModel.getAllObjectsAtState(1));
  }

  @Override
  protected boolean validateSingleObject(Group group)
  {
    // Gruppennamen müssen eindeutig sein.
    String groupName = group.getName();
    for (Group g : allData.groups)
    {
      // The comparison ignores case, and the UUID check excludes the group itself. Renaming
      // "Admins" to "admins" therefore passes, unless another group already carries that name in
      // any case.
      if (groupName.equalsIgnoreCase(g.getName()) && !group.getUuid().equals(g.getUuid()))
      {
        JOptionPane.showMessageDialog(this,
          getTransMsg(strings[6]));
        return false;
      }
    }

    return true;
  }

  @Override
  protected boolean validateAllObjects(List<Group> modifiedGroups)
  {
    // The base class validation runs first; if it fails, the administrator check is skipped.
    if (!super.validateAllObjects(modifiedGroups))
      return false;

    // Es muss mindestens eine Gruppe übrig bleiben, die Administratorrechte hat
    // und Benutzer enthält. Beim Anlegen einer neuen Gruppe entfällt die Prüfung.
    boolean adminsOk = false;
    // A new group cannot take away the last administrator, so the check passes at once when a new
    // group is being created.
    if (newObjectMode)
      adminsOk = true;
    if (!adminsOk)
    {
      // The edited groups are checked first, as they will be after saving. The remaining groups
      // from allData, which are not part of modifiedGroups, are checked in the next loop. For
      // example, if the only group with admin permission and users is edited to drop that
      // permission, neither loop finds a match and saving is refused with a message.
      for (Group group : modifiedGroups)
      {
        if (group.containsPermission(AdminPermission.INSTANCE) && allData.groupHasUsers(group))
        {
          adminsOk = true;
          break;
        }
      }
    }
    if (!adminsOk)
    {
      for (Group group : allData.groups)
      {
        if (!modifiedGroups.contains(group) && group.containsPermission(AdminPermission.INSTANCE) && allData.groupHasUsers(group))
        {
          adminsOk = true;
          break;
        }
      }
    }

    if (!adminsOk)
    {
      JOptionPane.showMessageDialog(
        this, getTransMsg(strings[8]));
      return false;
    }

    return true;
  }

  @Override
  protected boolean isObjectModified(Group newGroup, Group originalGroup)
  {
    // Changes are detected entirely by equalsWithGroup, so only the fields that method compares
    // count as modifications.
    return !newGroup.equalsWithGroup(originalGroup);
  }

  /**
   * Pairs an object permission with its display text. The text is taken once at construction and
   * returned by toString, so the list shows it.
   */
  private class PermissibleObject
  {
    public ObjectPermission objPerm;
    public String name;

    public PermissibleObject(ObjectPermission objPerm, String name)
    {
      this.objPerm = objPerm;
      this.name = name;
    }

    @Override
    public String toString()
    {
      return name;
    }
  }

  /**
   * Works on a copy and returns it, so the caller's list keeps its object permissions.
   */
  private static List<Permission> removeObjectPerms(List<Permission> perms)
  {
    List<Permission> removed = new ArrayList<>(perms);
    AuthUtils.removePermissionsOfClass(removed, ObjectPermission.class);
    return removed;
  }

  private class FunctionsModel extends TriStateListModel<Permission>
  {
    public FunctionsModel(List<Permission> perms)
    {
      super(removeObjectPerms(perms));
    }

    /**
     * This is read on each call, so it follows the dialog's current mode rather than the mode at
     * construction time.
     */
    @Override
    public boolean isMixedStateAllowed()
    {
      return multiObjectMode;
    }

    /**
     * For each function, it scans the groups until both "all contain" and "none contains" are
     * false. For example, with three groups and P only in the first, the scan stops after the
     * second group and P becomes state 2. With an empty group collection every entry becomes state
     * 1.
     */
    public void setFunctionsForMultipleGroups(Collection<Group> groups)
    {
      for (int i = 0; i < getSize(); ++i)
      {
        TriStateObject.DefaultTriStateObject dts = modelItems.get(i);
        Permission f = (Permission)dts.getObject();

        boolean allContainF = true;
        boolean noneContainsF = true;

        for (Group group : groups)
        {
          if (group.getPermissions().contains(f))
            noneContainsF = false;
          else
            allContainF = false;
          if (!allContainF && !noneContainsF)
            break;
        }

        if (allContainF)
          dts.setState(1);
        else if (noneContainsF)
          dts.setState(0);
        else
        {
          // Mixed state is enabled per item before state 2 is set on it. Items that get state 0 or
          // 1 are not given this flag.
          dts.allowMixedState(true);
          dts.setState(2);
        }
      }

      // A single change event covers the whole list. With zero entries the range is 0 to -1.
      fireContentsChanged(this, 0, getSize() - 1);
    }
  }

  private class PermissibleObjectsModel extends TriStateListModel<PermissibleObject>
  {
    /**
     * Builds the list directly from allData.perms and leaves out permissions whose object is
     * deleted.
     */
    public PermissibleObjectsModel(List<Permission> perms)
    {
      List<ObjectPermission> objPerms = new ArrayList<>();

      for (Permission perm : perms)
      {
        if (perm instanceof ObjectPermission)
        {
          ObjectPermission objPerm = (ObjectPermission)perm;
          if (!objPerm.isObjectDeleted())
            objPerms.add(objPerm);
        }
      }

      // JobPermission.INSTANCE_ALL_JOBS gesondert handhaben
      objPerms.remove(JobPermission.INSTANCE_ALL_JOBS);

      // Entries are sorted by their toString text with String.compareTo, which is case-sensitive,
      // so "Zeta" sorts before "alpha".
      Collections.sort(objPerms, new Comparator<ObjectPermission>()
      {
        @Override
        public int compare(ObjectPermission o1, ObjectPermission o2)
        {
          return o1.toString().compareTo(o2.toString());
        }
      });

      // JobPermission.INSTANCE_ALL_JOBS an erster Stelle der sortierten Liste
      objPerms.add(0, JobPermission.INSTANCE_ALL_JOBS);

      // modelItems and mixedStateAllowed are inherited state. They are set here before addItem is
      // used to fill the list.
      modelItems = new ArrayList<>(objPerms.size());
      mixedStateAllowed = false;

      for (ObjectPermission perm : objPerms)
      {
        addItem(new PermissibleObject(perm, perm.toString()));
      }
    }

    @Override
    public boolean isMixedStateAllowed()
    {
      return multiObjectMode;
    }

    /**
     * Linear search using ObjectPermission.equals; it returns -1 when the permission has no entry.
     */
    protected int getItemIndex(ObjectPermission perm)
    {
      for (int i = 0; i < getSize(); ++i)
      {
        PermissibleObject elem = modelItems.get(i).getObject();
        if (elem.objPerm.equals(perm))
          return i;
      }

      return -1;
    }

    /**
     * Permissions without an entry are skipped, and a change event fires for each entry that was
     * updated.
     */
    public void setObjectsAtState(Collection<ObjectPermission> perms, int state)
    {
      for (ObjectPermission perm : perms)
      {
        int idx = getItemIndex(perm);
        if (idx >= 0)
        {
          modelItems.get(idx).setState(state);
          fireContentsChanged(this, idx, idx);
        }
      }
    }

    /**
     * Uses the same all/none/mixed rule as the functions model, but tests each group's permissions
     * against the wrapped objPerm rather than the list item.
     */
    public void setObjectsForMultipleGroups(Collection<Group> groups)
    {
      for (int i = 0; i < getSize(); ++i)
      {
        TriStateObject.DefaultTriStateObject dts = modelItems.get(i);
        PermissibleObject pobj = (PermissibleObject)dts.getObject();

        boolean allContainPobj = true;
        boolean noneContainsPobj = true;

        for (Group group : groups)
        {
          if (group.getPermissions().contains(pobj.objPerm))
            noneContainsPobj = false;
          else
            allContainPobj = false;
          if (!allContainPobj && !noneContainsPobj)
            break;
        }

        if (allContainPobj)
          dts.setState(1);
        else if (noneContainsPobj)
          dts.setState(0);
        else
        {
          dts.allowMixedState(true);
          dts.setState(2);
        }
      }

      fireContentsChanged(this, 0, getSize() - 1);
    }

    /**
     * Unwraps the matching entries to their ObjectPermission so the result can be passed straight
     * to the group's add and remove methods. For example, after "clear all", every entry is
     * returned for state 0.
     */
    public List<ObjectPermission> getAllObjectsAtState(int state)
    {
      List<ObjectPermission> result = new ArrayList<>();

      for (int i = 0; i < getSize(); ++i)
      {
        TriStateObject.DefaultTriStateObject dto = modelItems.get(i);
        if (dto.getState() == state)
          result.add(((PermissibleObject)dto.getObject()).objPerm);
      }

      return result;
    }
  }

  /**
   * Builds the widget tree. A general panel holds name, description, license group and
   * principal-match info in a two-column grid. Below a separator sits the permissions panel:
   * functions on the left, objects on the right, each with a toolbar on top, a scrolling list and
   * a filter field underneath. Last comes the button row, with OK and Cancel aligned right.
   */
  private void initComponents()
  {
    pnlGeneral = new javax.swing.JPanel();
    lblName = new javax.swing.JLabel();
    txtName = new javax.swing.JTextField();
    lblDescription = new javax.swing.JLabel();
    txtDescription = new javax.swing.JTextField();
    lblLicenseGroup = new javax.swing.JLabel();
    cmbLicenseGroup = new ITComboBox();
    lblAuthInfo = new javax.swing.JLabel();
    txtAuthInfo = new javax.swing.JTextField();
    jSeparator1 = new javax.swing.JSeparator();
    pnlPermissions = new javax.swing.JPanel();
    jScrollPane1 = new javax.swing.JScrollPane();
    lstFunctions = new TriStateCheckBoxList();
    jScrollPane2 = new javax.swing.JScrollPane();
    lstObjects = new TriStateCheckBoxList();
    fltFunctions = new LocalizedQuickListFilterField();
    fltObjects = new LocalizedQuickListFilterField();
    tlblFunctions = new javax.swing.JToolBar();
    lblFunctions = new javax.swing.JLabel();
    cmdSelectAllFunctions = new javax.swing.JButton();
    cmdClearFunctions = new javax.swing.JButton();
    tlbObjects = new javax.swing.JToolBar();
    lblObjects = new javax.swing.JLabel();
    cmdSelectAllObjects = new javax.swing.JButton();
    cmdClearObjects = new javax.swing.JButton();
    pnlButton = new javax.swing.JPanel();
    cmdCancel = new javax.swing.JButton();
    cmdOK = new javax.swing.JButton();
    jSeparator2 = new javax.swing.JSeparator();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setName(strings[49]);

    pnlGeneral.setName(strings[10]);
    pnlGeneral.setLayout(new java.awt.GridBagLayout());

    lblName.setText(strings[1]);
    lblName.setName(strings[14]);
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    pnlGeneral.add(lblName, gridBagConstraints);

    txtName.setName(strings[21]);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_TRAILING;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 0);
    pnlGeneral.add(txtName, gridBagConstraints);

    lblDescription.setText(strings[39]);
    lblDescription.setName(strings[12]);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    pnlGeneral.add(lblDescription, gridBagConstraints);

    txtDescription.setName(strings[36]);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_TRAILING;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 0);
    pnlGeneral.add(txtDescription, gridBagConstraints);

    lblLicenseGroup.setText(strings[29]);
    lblLicenseGroup.setName(strings[3]);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    pnlGeneral.add(lblLicenseGroup, gridBagConstraints);

    // These combo items are only initial content; the constructor removes them and fills in the
    // license groups.
    cmbLicenseGroup.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { strings[4], strings[24], strings[37], strings[11] }));
    cmbLicenseGroup.setName(strings[5]);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_TRAILING;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 0);
    pnlGeneral.add(cmbLicenseGroup, gridBagConstraints);

    lblAuthInfo.setText(strings[46]);
    lblAuthInfo.setName(strings[52]);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_LEADING;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
    pnlGeneral.add(lblAuthInfo, gridBagConstraints);

    txtAuthInfo.setName(strings[33]);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_TRAILING;
    gridBagConstraints.insets = new java.awt.Insets(0, 10, 5, 0);
    pnlGeneral.add(txtAuthInfo, gridBagConstraints);

    jSeparator1.setName(strings[27]);

    pnlPermissions.setName(strings[44]);

    jScrollPane1.setName(strings[16]);

    lstFunctions.setName(strings[51]);
    jScrollPane1.setViewportView(lstFunctions);

    jScrollPane2.setName(strings[26]);

    lstObjects.setName(strings[13]);
    jScrollPane2.setViewportView(lstObjects);

    fltFunctions.setName(strings[31]);

    fltObjects.setName(strings[2]);

    tlblFunctions.setFloatable(false);
    tlblFunctions.setRollover(true);
    tlblFunctions.setName(strings[25]);

    lblFunctions.setText(strings[23]);
    lblFunctions.setName(strings[19]);
    tlblFunctions.add(lblFunctions);

    // The icons are loaded as class resources from paths in the text table. The select-all and
    // clear buttons of the objects toolbar reuse the same two paths.
    cmdSelectAllFunctions.setIcon(new javax.swing.ImageIcon(getClass().getResource(strings[41])));
    cmdSelectAllFunctions.setFocusable(false);
    cmdSelectAllFunctions.setName(strings[47]);
    cmdSelectAllFunctions.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        cmdSelectAllFunctionsActionPerformed(evt);
      }
    });
    tlblFunctions.add(cmdSelectAllFunctions);

    cmdClearFunctions.setIcon(new javax.swing.ImageIcon(getClass().getResource(strings[43])));
    cmdClearFunctions.setFocusable(false);
    cmdClearFunctions.setName(strings[30]);
    cmdClearFunctions.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        cmdClearFunctionsActionPerformed(evt);
      }
    });
    tlblFunctions.add(cmdClearFunctions);

    tlbObjects.setFloatable(false);
    tlbObjects.setRollover(true);
    tlbObjects.setName(strings[42]);

    lblObjects.setText(strings[17]);
    lblObjects.setName(strings[48]);
    tlbObjects.add(lblObjects);

    cmdSelectAllObjects.setIcon(new javax.swing.ImageIcon(getClass().getResource(strings[41])));
    cmdSelectAllObjects.setFocusable(false);
    cmdSelectAllObjects.setName(strings[32]);
    cmdSelectAllObjects.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        cmdSelectAllObjectsActionPerformed(evt);
      }
    });
    tlbObjects.add(cmdSelectAllObjects);

    cmdClearObjects.setIcon(new javax.swing.ImageIcon(getClass().getResource(strings[43])));
    cmdClearObjects.setFocusable(false);
    cmdClearObjects.setName(strings[7]);
    cmdClearObjects.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        cmdClearObjectsActionPerformed(evt);
      }
    });
    tlbObjects.add(cmdClearObjects);

    javax.swing.GroupLayout pnlPermissionsLayout = new javax.swing.GroupLayout(pnlPermissions);
    pnlPermissions.setLayout(pnlPermissionsLayout);
    pnlPermissionsLayout.setHorizontalGroup(
        pnlPermissionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
        .addGroup(pnlPermissionsLayout.createSequentialGroup()
            .addGroup(pnlPermissionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(fltFunctions, javax.swing.GroupLayout.DEFAULT_SIZE, 344, Short.MAX_VALUE)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .addComponent(tlblFunctions, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(pnlPermissionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(fltObjects, javax.swing.GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .addComponent(tlbObjects, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
    pnlPermissionsLayout.setVerticalGroup(
        pnlPermissionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlPermissionsLayout.createSequentialGroup()
            .addGroup(pnlPermissionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(tlblFunctions, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(tlbObjects, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addGap(0, 0, 0)
            .addGroup(pnlPermissionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE)
                .addComponent(jScrollPane2))
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(pnlPermissionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(fltFunctions, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(fltObjects, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );

    pnlButton.setName(strings[0]);

    cmdCancel.setText(strings[15]);
    cmdCancel.setName(strings[9]);
    cmdCancel.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        cmdCancelActionPerformed(evt);
      }
    });

    cmdOK.setText(strings[22]);
    cmdOK.setName(strings[35]);
    cmdOK.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        cmdOKActionPerformed(evt);
      }
    });

    jSeparator2.setName(strings[34]);

    javax.swing.GroupLayout pnlButtonLayout = new javax.swing.GroupLayout(pnlButton);
    pnlButton.setLayout(pnlButtonLayout);
    pnlButtonLayout.setHorizontalGroup(
        pnlButtonLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(pnlButtonLayout.createSequentialGroup()
            .addGap(0, 0, Short.MAX_VALUE)
            .addComponent(cmdOK)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(cmdCancel))
        .addComponent(jSeparator2)
        );
    pnlButtonLayout.setVerticalGroup(
        pnlButtonLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlButtonLayout.createSequentialGroup()
            .addGap(0, 0, Short.MAX_VALUE)
            .addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGap(0, 0, 0)
            .addGroup(pnlButtonLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(cmdCancel)
                .addComponent(cmdOK)))
        );

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(pnlGeneral, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jSeparator1)
                .addComponent(pnlButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(pnlPermissions, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addContainerGap())
        );
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(pnlGeneral, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGap(18, 18, 18)
            .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(pnlPermissions, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(pnlButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addContainerGap())
        );

    // pack sizes the dialog to the preferred sizes of the layout above.
    pack();
  }

  private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt)
  {
    // Closing discards the form. Groups are only changed in saveSingleObject, so nothing edited is
    // kept.
    dispose();
  }

  private void cmdOKActionPerformed(java.awt.event.ActionEvent evt)
  {
    // Passes the groups from setGroups to the inherited OK handling, which drives the overridden
    // check, save and validate hooks.
    handleOKEvent(evt, groups);
  }

  private void cmdSelectAllFunctionsActionPerformed(java.awt.event.ActionEvent evt)
  {
    // Acts on the list component, not the model directly, so the change goes through the display
    // model the list shows. With a filter active, the result depends on how the list implements
    // setAllElementsAtState.
    lstFunctions.setAllElementsAtState(1);
  }

  private void cmdClearFunctionsActionPerformed(java.awt.event.ActionEvent evt)
  {
    // Sets every function entry to 0. Saving then removes all listed function permissions from
    // each group, including those that were shown as mixed.
    lstFunctions.setAllElementsAtState(0);
  }

  private void cmdSelectAllObjectsActionPerformed(java.awt.event.ActionEvent evt)
  {
    // Sets every object entry to 1, including the all-jobs entry at the top. Saving then adds all
    // listed object permissions to each group.
    lstObjects.setAllElementsAtState(1);
  }

  private void cmdClearObjectsActionPerformed(java.awt.event.ActionEvent evt)
  {
    // Sets every object entry to 0. Saving then removes all listed object permissions from each
    // group.
    lstObjects.setAllElementsAtState(0);
  }


  private ITComboBox cmbLicenseGroup;
  private javax.swing.JButton cmdCancel;
  private javax.swing.JButton cmdClearFunctions;
  private javax.swing.JButton cmdClearObjects;
  private javax.swing.JButton cmdOK;
  private javax.swing.JButton cmdSelectAllFunctions;
  private javax.swing.JButton cmdSelectAllObjects;
  private LocalizedQuickListFilterField fltFunctions;
  private LocalizedQuickListFilterField fltObjects;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JScrollPane jScrollPane2;
  private javax.swing.JSeparator jSeparator1;
  private javax.swing.JSeparator jSeparator2;
  private javax.swing.JLabel lblAuthInfo;
  private javax.swing.JLabel lblDescription;
  private javax.swing.JLabel lblFunctions;
  private javax.swing.JLabel lblLicenseGroup;
  private javax.swing.JLabel lblName;
  private javax.swing.JLabel lblObjects;
  private scanclient.gui.utils.TriStateCheckBoxList lstFunctions;
  private scanclient.gui.utils.TriStateCheckBoxList lstObjects;
  private javax.swing.JPanel pnlButton;
  private javax.swing.JPanel pnlGeneral;
  private javax.swing.JPanel pnlPermissions;
  private javax.swing.JToolBar tlbObjects;
  private javax.swing.JToolBar tlblFunctions;
  private javax.swing.JTextField txtAuthInfo;
  private javax.swing.JTextField txtDescription;
  private javax.swing.JTextField txtName;

}
