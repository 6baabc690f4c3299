/*
 * Holds one drawer entry: a string resource id shown as icon text, plus a label.
 */
package step.forward.volumebooster;

public class DrawerItem{
  public int iconText;
  public String label;

  public DrawerItem(int iconText, String label){
   super();
   this.iconText = iconText;
   this.label = label;
  }
}
