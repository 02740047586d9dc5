/*
 * Transactional singleton service, injected with the fsdpJdbcTemplate, whose clearExpToken
 * receives the clearTimes string that TokenListener passes once a minute.
 */
package cn.pelvirio.fsdp.service.login;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Scope("singleton")
public class TokenService {
	
	@Resource(name = "fsdpJdbcTemplate")
	private JdbcTemplate jdbcTemplate;

	public ReturnValueDomain<String> clearExpToken(String exptime) {
		return null;
	}

}
