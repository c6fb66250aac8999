package com.garbeno.jdzjj.bean;

/**
 * A transfer record of a document's flow: the same fields as a reading record.
 */
public class ZbDao extends YbDao {
}
