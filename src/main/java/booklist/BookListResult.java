/*
 * A generic holder for one page of data and the overall total count.
 */
package booklist;

/**
 * 分页结果：本页数据和总数
 */
public class BookListResult<T> {
    public T data;
    public int total;
}
