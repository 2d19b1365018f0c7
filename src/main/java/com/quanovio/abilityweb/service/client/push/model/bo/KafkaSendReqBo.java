/*
 * JSON body of a Kafka push, holding the message id and its payload; Lombok generates accessors,
 * builder and constructors.
 */
package com.quanovio.abilityweb.service.client.push.model.bo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class KafkaSendReqBo {
    private Long mqId;

    private Object data;
}
