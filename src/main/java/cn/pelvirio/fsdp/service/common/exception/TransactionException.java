/*
 * Wraps any cause in an unchecked exception that keeps the cause, so it can leave methods without
 * a throws clause.
 */
package cn.pelvirio.fsdp.service.common.exception;

/**
 * 数据操作异常：不受检，@Transactional方法抛出时回滚
 */
public class TransactionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TransactionException(Throwable cause) {
		super(cause);
	}
}
