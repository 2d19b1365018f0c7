-- 全局限流：原子地判断并计数一次调用
-- KEYS: 1 能力累计值 2 能力日累计值 3 能力速率 4 订阅累计值 5 订阅日累计值 6 订阅速率
-- ARGV: 1..6 对应 KEYS 的上限（<= 0 不限），7 到当天结束的秒数
-- 返回：0 放行；10001..10006 为第一个超出的限制（对应 KEYS 顺序），超出时不计数
local codes = {10001, 10002, 10003, 10004, 10005, 10006}
-- 1 累计（不过期）2 每日（当天结束过期）3 速率（1 秒过期）
local kinds = {1, 2, 3, 1, 2, 3}
local dayLeft = math.max(tonumber(ARGV[7]) or 1, 1)

for i = 1, 6 do
    local limit = tonumber(ARGV[i]) or -1
    if limit > 0 then
        local current = tonumber(redis.call('GET', KEYS[i]) or '0')
        if current + 1 > limit then
            return codes[i]
        end
    end
end

for i = 1, 6 do
    local limit = tonumber(ARGV[i]) or -1
    if limit > 0 then
        redis.call('INCR', KEYS[i])
        if kinds[i] ~= 1 and redis.call('TTL', KEYS[i]) < 0 then
            if kinds[i] == 2 then
                redis.call('EXPIRE', KEYS[i], dayLeft)
            else
                redis.call('EXPIRE', KEYS[i], 1)
            end
        end
    end
end

return 0
