package unnamed;

/**
 * 专辑的主播（RadioAlbum.anchors 的元素；目前没有代码读取其字段）
 */
public class RadioAnchor {
}
