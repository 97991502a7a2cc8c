package daltetec.model.release;

public enum ImageOutputFormat
{
  TIF, MULTITIFF, PDF;

  /**
   * Gives readable labels for TIF and MULTITIFF; PDF shows its constant name.
   */
  @Override
  public String toString()
  {
    switch(this) {
    case TIF:
      return "Separate TIF file for each page";
    case MULTITIFF:
      return "Multipage TIF file for each document";
    default:
      return super.toString();
    }
  }

}
