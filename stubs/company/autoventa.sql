-- Stand-in: the van-sale form of the sample company BRID (serve.sh applies it after sample.sql for the
-- van-sale vendors it is given): client 00006 is the van's own client, for its refill and inventory.
INSERT INTO CFG VALUES ('CA','CLIAUT','00006');
