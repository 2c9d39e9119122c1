package unnamed;

/**
 * 专辑的标签（RadioAlbum.tags 的元素；目前没有代码读取其字段）
 */
public class RadioTag {
}
