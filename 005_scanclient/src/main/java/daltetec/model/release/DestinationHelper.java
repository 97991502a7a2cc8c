package daltetec.model.release;

/**
 * Интерфейс помощника назначения экспорта
 */
public interface DestinationHelper
{
  String getName();
  /**
   * Returns the destination definition together with its parameter list.
   */
  ReleaseDestination getDefinition();
}
