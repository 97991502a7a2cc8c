package daltetec.model.release;

/**
 * Интерфейс интерактивной валидации конфигурации экспорта с сервером
 */
public interface IServerValidator
{
  /**
   * The argument and result types are agreed per implementation. DiskReleaseCommon takes and
   * returns a ValidateData.
   */
  Object validate(Object arg);
}
