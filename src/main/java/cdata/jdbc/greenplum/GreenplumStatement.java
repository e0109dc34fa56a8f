package cdata.jdbc.greenplum;

import JalveRel.DbConnection;
import JalveRel.DbStatement;

import java.sql.SQLException;
import java.sql.Statement;

public class GreenplumStatement extends DbStatement implements Statement {

  public GreenplumStatement(DbConnection connection, int resultSetType, int resultSetConcurrency,int resultSetHoldability) throws SQLException {
    // The three result-set settings reach DbStatement unchanged, after a fixed argument of 2.
    super(connection, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

}
