package daltetec.msoffice;

/**
 * Интерфейс генератора контента.
 * 
 */
interface ContentGenerator {
	/**
	 * Спроецировать на {@link DocumentProcessor}
	 *
	 * @param opts Опции пагинации.
	 * @return {@link DocumentProcessor}
	 */
	public DocumentProcessor getDocumentProcessor(PaginationOptions opts) throws DocumentProcessingException;
}
